/*
 * Lets the user choose which exchanges are shown and in what order, using two grids: a
 * drag-sortable table of shown exchanges backed by selectedList, and a tap-to-add grid of hidden
 * ones backed by unselectedList. Tapping an item moves the same model object from one list to the
 * other and animates a floating copy of it through the window manager. onCreate builds both lists
 * from the arguments and the saved id string, and findViews later binds them to the views using
 * the screen width and inflater set in shouldLoadContent. When the view is destroyed the order is
 * saved, either through the API when logged in or in local prefs, and then announced by a local
 * broadcast.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.common.objectanim.AnimatorPath;
import com.velnorel.base.common.objectanim.PathEvaluator;
import com.velnorel.base.common.objectanim.PathPoint;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.Exchange;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import app.api2.ApiRequests;
import app.list.Refreshable;
import app.market.adapter.ExchangeDragAdapter;
import app.market.filter.ExchangeFilter;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.util.IntegerUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic type is the model shared by both lists, so moving an item between grids never copies
 * it.
 */
public class MarketEditFragment extends DragSortFragment<BisExchangeModel> implements View.OnClickListener {
    private static final String EXCHANGES_KEY = "exchanges";
    private static final String SELECTED_EXCHANGE_KEY = "current_selected_exchange_id";
    private static final int ITEM_VERTICAL_SPACING = 8;

    /**
     * Read from the arguments only while still null, so a list already held by this instance is
     * kept.
     */
    private ArrayList<Exchange> exchanges;
    /**
     * The id of the highlighted exchange. finishRemoveFromSelected changes it, and
     * saveExchangeOrder compares it with lastSelectedExchangeId to decide whether to broadcast a
     * selection-only change.
     */
    private int selectedExchangeId;
    /**
     * Created with the fragment on the thread that constructs it, and used only to delay the
     * selection broadcast by 300 ms.
     */
    private Handler handler = new Handler();

    /**
     * Backs the adapter of the sortable table; its order is the order that gets saved.
     */
    private List<BisExchangeModel> selectedList = new ArrayList<>();
    /**
     * Drives refreshUnAddedGrid; each entry becomes one tappable cell.
     */
    private List<BisExchangeModel> unselectedList = new ArrayList<>();
    private ExchangeDragAdapter adapter;

    private GridLayout unAddedGridLayout;

    /**
     * The gap between cells in pixels, set in shouldLoadContent from 8 dp.
     */
    private int itemSpacing;
    /**
     * Copied from the table so the hidden grid uses the same number of columns.
     */
    private int columnCount;

    private View marketEditBtn;
    private TextView marketEditTv;
    private View moreArrowView;

    private TextView dragPromptTv;

    private LayoutInflater inflater;

    /**
     * The floating copy used for move animations. It is inflated once by ensureDragView and then
     * reused, and it is attached to the window only while dragging is true.
     */
    private View dragItemView;
    private View dragItemBg;
    private TextView dragItemName;
    private TextView dragItemTurnoverTv;// 成交金额
    private TextView dragItemChangeTv;  // 变动

    private ImageView dragItemDelIv;

    public static final int ITEM_HEIGHT_DP = 35;
    /**
     * The item height in pixels, computed in findViews from ITEM_HEIGHT_DP.
     */
    private int itemHeight;

    /**
     * True from the moment the floating copy is added until a finish method removes it. Taps on
     * either grid are ignored meanwhile so a second move cannot start mid-flight.
     */
    private boolean dragging;

    // 保存时判断选中的交易所是否改变
    private int lastSelectedExchangeId = -1;//交易所默认选择为-1

    /**
     * Arguments go through a Bundle so onCreate can rebuild the fields when the framework
     * recreates the fragment.
     */
    public static MarketEditFragment newInstance(ArrayList<Exchange> exchanges, int selectedExchangeId) {
        MarketEditFragment frag = new MarketEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXCHANGES_KEY, exchanges);
        args.putInt(SELECTED_EXCHANGE_KEY, selectedExchangeId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Only updates the field; the highlight flags already set on the models are not recomputed.
     */
    public void setSelectedExchangeId(int selectedExchangeId) {
        this.selectedExchangeId = selectedExchangeId;
    }

    /**
     * 加载交易所
     *
     * @param exchanges
     */
    private void loadExchanges(ArrayList<Exchange> exchanges) {
        // The saved comma-separated id list comes from user prefs when logged in and from common
        // prefs otherwise, matching where saveExchangeOrder writes it.
        String exchangeIds;
        if (UserPrefs.isLoggedIn(getActivity())) {//登陆时保存的交易所ids
            exchangeIds = UserPrefs.getString(getActivity(), "pref_exchange_ids");
        } else {
            exchangeIds = CommonPrefs.getString(getActivity(), "pref_exchange_ids");//之前保存的交易所id
        }

        // A null result from the filter leaves the previous contents of that list untouched.
        List<BisExchangeModel> rs = ExchangeFilter.withDefaultExchangeOptions(getActivity(), exchanges, exchangeIds);
        if (rs != null) { // 默认选择的
            selectedList.clear();
            selectedList.addAll(rs);
        }
        rs = ExchangeFilter.excludeExchanges(getActivity(), exchanges, exchangeIds); //隐藏的
        if (rs != null) {
            unselectedList.clear();
            unselectedList.addAll(rs);
        }
        // Builds the baseline id string in exactly the format saveExchangeOrder uses, so a plain
        // string comparison there detects any change. For example, ids 0, 3, 5 in order give
        // "3,5".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedList.size(); i++) {
            // Marks the model whose id matches selectedExchangeId as highlighted; a null id counts
            // as 0.
            if (IntegerUtils.intOrZero(selectedList.get(i).getExchange().getExchangeId()) == selectedExchangeId) {
                selectedList.get(i).setIsSelected(true);
            }
            //0为自选, 7为综合指数,两个不保存到本地
            if (IntegerUtils.intOrZero(selectedList.get(i).getExchange().getExchangeId()) == 0 ||
                    IntegerUtils.intOrZero(selectedList.get(i).getExchange().getExchangeId()) == 7) {
                continue;
            }
            // A comma is added only once something has been written, so the string never starts
            // with one.
            if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
            }
            sb.append(IntegerUtils.formatIntegerOrZero(selectedList.get(i).getExchange().getExchangeId()));
        }
        exchangeIdsStr = sb.toString();

        // On the call from onCreate none of the views exist yet, and findViews later binds the
        // lists itself, so each view is updated only if present.
        if (adapter != null) {
            adapter.setItems(selectedList);
        }
        if (unAddedGridLayout != null) {
            refreshUnAddedGrid();
        }
        if (marketEditBtn != null && dragPromptTv != null) {
            marketEditBtn.setVisibility(View.VISIBLE);
            dragPromptTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && exchanges == null) {
            exchanges = (ArrayList<Exchange>) args.getSerializable(EXCHANGES_KEY);
            selectedExchangeId = args.getInt(SELECTED_EXCHANGE_KEY);
        }
        loadExchanges(exchanges);

    }

    @Override
    protected boolean shouldLoadContent() {
        itemSpacing = DensityUtils.dpToPx(getActivity(), 8.0F);
        inflater = LayoutInflater.from(getActivity());
        // The raw display width, used to size both the table and the hidden-grid cells.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_markets;
    }

    @Override
    protected View createDragView() {
        // Inflated without a parent because the base class places it in the window itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.drag_market_item, null);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Computed before setSizes because the table needs it to lay out rows.
        this.itemHeight = DensityUtils.dpToPx(getActivity(), ITEM_HEIGHT_DP);

        dragPromptTv = (TextView) rootView.findViewById(R.id.market_drag_prompt_tv);

        // columnCount is read back only after the sizes are set, because the table derives it from
        // them.
        tableLayout.setSizes(screenWidth, itemHeight, ITEM_VERTICAL_SPACING, 15);
        this.columnCount = tableLayout.getColumn();

        adapter = new ExchangeDragAdapter(this);
        tableLayout.setController(adapter);
        adapter.setItems(selectedList);

        unAddedGridLayout = (GridLayout) rootView.findViewById(R.id.un_added_market_list);
        // Half the spacing as padding plus half as each cell's margin gives a full gap everywhere.
        // For example, with 8 px spacing, an edge gets 4 + 4 = 8 px and two neighbours get 4 + 4 =
        // 8 px.
        unAddedGridLayout.setPadding(itemSpacing / 2, itemSpacing / 2, itemSpacing / 2, itemSpacing / 2);
        unAddedGridLayout.setColumnCount(columnCount);
        refreshUnAddedGrid();

        marketEditBtn = rootView.findViewById(R.id.market_edit_btn);
        marketEditTv = (TextView) rootView.findViewById(R.id.market_edit_tv);
        moreArrowView = rootView.findViewById(R.id.more_arrow_view);
        moreArrowView.setVisibility(View.VISIBLE);
        marketEditBtn.setVisibility(View.VISIBLE);
        dragPromptTv.setVisibility(View.VISIBLE);


    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        marketEditBtn.setOnClickListener(this);
        moreArrowView.setOnClickListener(this);
    }

    /**
     * Discards and re-inflates every cell from unselectedList on each call, so any change to that
     * list must be followed by this call to show up.
     */
    private void refreshUnAddedGrid() {
        //未添加的交易所,展示在这里
        unAddedGridLayout.removeAllViews();

        for (int i = 0; i < unselectedList.size(); i++) {
            final View itemView = inflater.inflate(R.layout.drag_market_item, null);
            TextView marketName = (TextView) itemView.findViewById(R.id.market_name);
            ImageView del_iv = (ImageView) itemView.findViewById(R.id.del_iv);
            // The add icon replaces the delete icon, since tapping here moves the item into the
            // shown list.
            del_iv.setImageResource(R.drawable.market_add);
            del_iv.setVisibility(View.VISIBLE);
            final BisExchangeModel model = unselectedList.get(i);
            marketName.setText(model.getExchange().getShortName());
            // A hidden item stays INVISIBLE rather than GONE, keeping its cell so the animation
            // has a target position and the other cells do not shift.
            if (model.isHide()) {//正在移动中
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            TextView zdfTv = (TextView) itemView.findViewById(R.id.zdf_tv);
            TextView cjjeTv = (TextView) itemView.findViewById(R.id.cjje_tv);
            zdfTv.setVisibility(View.GONE);
            cjjeTv.setVisibility(View.GONE);

            final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Subtracts one gap per column plus one, then divides. For example, a 1080 px screen,
            // 4 columns and 24 px spacing give (1080 - 5*24) / 4 = 240 px.
            layoutParams.width = ((screenWidth - ((columnCount + 1) * itemSpacing)) / columnCount);
            // Falls back to a square cell when no item height is set.
            layoutParams.height = itemHeight == 0 ? layoutParams.width : itemHeight;
            layoutParams.setMargins(itemSpacing / 2, itemSpacing / 2, itemSpacing / 2, itemSpacing / 2);
            itemView.setLayoutParams(layoutParams);
            unAddedGridLayout.addView(itemView);
            // The index is captured for each cell and stays correct only until the next rebuild,
            // which replaces every listener anyway.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dragging) {
                        moveToSelected(position, itemView);
                    }
                }
            });
        }
    }

    /**
     * Looks up the child views once and caches them in fields for bindDragView.
     */
    private void ensureDragView() {
        if (dragItemView == null) {
            dragItemView = inflater.inflate(R.layout.drag_market_item, null);
            dragItemBg = dragItemView.findViewById(R.id.item_bg);
            dragItemName = (TextView) dragItemView.findViewById(R.id.market_name);
            dragItemTurnoverTv = (TextView) dragItemView.findViewById(R.id.cjje_tv);
            dragItemDelIv = (ImageView) dragItemView.findViewById(R.id.del_iv);
            dragItemChangeTv = (TextView) dragItemView.findViewById(R.id.zdf_tv);
        }
    }

    /**
     * Resets the background and hides the change and turnover texts on each use, because the one
     * floating view is shared by both move directions.
     */
    private void bindDragView(boolean showDelIcon, int resId, BisExchangeModel item) {
        dragItemBg.setBackgroundResource(R.drawable.selector_market_item_bg);
        dragItemName.setText(item.getExchange().getShortName());
        if (showDelIcon) {
            dragItemDelIv.setVisibility(View.VISIBLE);
            dragItemDelIv.setImageResource(resId);
        } else {
            dragItemDelIv.setVisibility(View.GONE);
        }
        dragItemChangeTv.setVisibility(View.GONE);
        dragItemTurnoverTv.setVisibility(View.GONE);
    }

    /**
     * Moves along a two-point path. ObjectAnimator drives the "windowLoc" property, which calls
     * setWindowLoc on every frame. The 50 ms start delay matches the 50 ms fade of the source
     * cell, so the source has disappeared before the copy starts to move.
     */
    private void animateDragView(int fromX, int fromY, int toX, int toY, Animator.AnimatorListener listener) {
        AnimatorPath path = new AnimatorPath();
        path.moveTo(fromX, fromY);
        path.lineTo(toX, toY);
        ObjectAnimator animator = ObjectAnimator.ofObject(this, "windowLoc", new PathEvaluator(), path.getPoints().toArray());
        animator.setDuration(200);
        animator.setStartDelay(50);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Must stay public and keep this name, because ObjectAnimator finds it by reflection from the
     * property name. It moves the floating view by rewriting the shared window layoutParams.
     */
    public void setWindowLoc(PathPoint loc) {
        layoutParams.x = (int) loc.mX;
        layoutParams.y = (int) loc.mY;
        windowManager.updateViewLayout(dragItemView, layoutParams);
    }


    /**
     * Appends the item hidden and rebuilds the grid so a placeholder cell exists. It then waits
     * for a pre-draw pass, when positions are laid out, to read the source and target screen
     * coordinates.
     */
    public void moveToUnselected(int position, final View startView) {
        final BisExchangeModel item = selectedList.get(position);
        item.setIsHide(true);

        unselectedList.add(item);
        refreshUnAddedGrid();

        unAddedGridLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tableLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                ensureDragView();
                // Same delete-icon rule as prepareDragView: only in edit mode, not for ignored
                // items, and not when one active item is left.
                boolean showDelIcon = adapter.isEditMode() && adapter.countActiveItems() != 1 && !item.isIgnored();
                bindDragView(showDelIcon, R.drawable.market_del, item);

                int[] xy = new int[2];
                startView.getLocationOnScreen(xy);
                layoutParams.x = xy[0];
                layoutParams.y = xy[1];
                layoutParams.width = startView.getWidth();
                layoutParams.height = startView.getHeight();

                // If the floating view is still attached from another move, the item is finished
                // at once with no animation.
                if (dragItemView.getParent() != null) {
                    finishRemoveFromSelected(item);
                    return true;
                }
                dragging = true;
                windowManager.addView(dragItemView, layoutParams);

                ObjectAnimator.ofFloat(startView, "alpha", 1f, 0f).setDuration(50).start();

                int[] goalXy = new int[2];
                int childCount = unAddedGridLayout.getChildCount();
                // The target is the last cell, because the item was just appended to the end of
                // unselectedList.
                View itemView = unAddedGridLayout.getChildAt(childCount - 1);
                itemView.getLocationOnScreen(goalXy);
                animateDragView(xy[0], xy[1], goalXy[0], goalXy[1], new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The move is committed here, after the copy reaches its target.
                        finishRemoveFromSelected(item);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                return true;
            }
        });
    }

    /**
     * Clears the hide flag and rebuilds the grid so the new cell appears where the copy landed. If
     * the removed item was highlighted, the first remaining item takes over. For example, removing
     * the highlighted C from [A, B, C] highlights A. If the list becomes empty, nothing is
     * highlighted.
     */
    private void finishRemoveFromSelected(BisExchangeModel item) {
        item.setIsHide(false);
        refreshUnAddedGrid();
        selectedList.remove(item);
        if (item.isSelected() && selectedList.size() > 0) {
            item.setIsSelected(false);
            selectedList.get(0).setIsSelected(true);
            selectedExchangeId = IntegerUtils.intOrZero(selectedList.get(0).getExchange().getExchangeId());
        }
        adapter.setItems(selectedList);
        if (dragItemView.getParent() != null) {
            windowManager.removeView(dragItemView);
        }
        dragging = false;
    }


    /**
     * 把交易所添加到展示列表中
     *
     * @param position
     */
    public void moveToSelected(int position, final View startView) {
        // Scans from the end for the last item that is not ignored and inserts right after it;
        // index 0 is accepted regardless. For example, [X, A, B*] with B ignored inserts at 2,
        // giving [X, A, new, B]. [X*, Y*] with both ignored inserts at 1.
        final BisExchangeModel item = unselectedList.get(position);
        item.setIsHide(true);

        boolean added = false;
        int goalPosition = 0;
        try {
            if (selectedList.size() > 0) {
                for (int i = selectedList.size() - 1; i >= 0; i--) {
                    if (!selectedList.get(i).isIgnored() || i == 0) {
                        added = true;
                        if (i == selectedList.size() - 1) {
                            selectedList.add(item);
                            goalPosition = selectedList.size() - 1;
                        } else {
                            selectedList.add(i + 1, item);
                            goalPosition = i + 1;
                        }
                        break;
                    }
                }
                if (!added) {
                    selectedList.add(0, item);
                }
            } else {
                selectedList.add(item);
                goalPosition = selectedList.size() - 1;
            }
        } catch (Exception e) {
            //出现异常，就添加到已选列表最后
            selectedList.add(item);
            goalPosition = selectedList.size() - 1;
        }

        // The item is removed by index only after insertion, and the item variable still holds the
        // model.
        unselectedList.remove(position);
        adapter.setItems(selectedList);
        final int pos = goalPosition;
        // Waits until the table has laid out the new item so its cell's screen position can be
        // read. The listener removes itself so it runs once.
        tableLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tableLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                ensureDragView();
                bindDragView(true, R.drawable.market_add, item);
                int[] xy = new int[2];
                startView.getLocationOnScreen(xy);
                layoutParams.x = xy[0];
                layoutParams.y = xy[1];
                layoutParams.width = startView.getWidth();
                layoutParams.height = startView.getHeight();
                if (dragItemView.getParent() != null) {
                    finishAddToSelected(item);
                    return true;
                }
                dragging = true;
                windowManager.addView(dragItemView, layoutParams);

                ObjectAnimator.ofFloat(startView, "alpha", 1f, 0f).setDuration(50).start();
                int[] goalXy = new int[2];
                // Reads the table child at the insertion index, so the table's children must
                // follow selectedList order.
                View itemView = tableLayout.getChildAt(pos);
                itemView.getLocationOnScreen(goalXy);
                animateDragView(xy[0], xy[1], goalXy[0], goalXy[1], new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishAddToSelected(item);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                return true;
            }
        });
    }

    /**
     * Rebuilding the grid drops the moved cell, and notifyChanged redraws the table now that the
     * item's hide flag is cleared.
     */
    private void finishAddToSelected(BisExchangeModel item) {
        item.setIsHide(false);
        refreshUnAddedGrid();
        adapter.notifyChanged();

        if (dragItemView.getParent() != null) {
            windowManager.removeView(dragItemView);
        }
        dragging = false;
    }

    @Override
    protected void onItemMoved(int fromPosition, int gotPosition) {
        BisExchangeModel item = selectedList.get(fromPosition);
        selectedList.remove(fromPosition);
        selectedList.add(gotPosition, item);
    }

    @Override
    protected void prepareDragView(View dragView, ViewAttr<BisExchangeModel> attr, WindowManager.LayoutParams params) {
        //拖动的view,边框需要大于原来的
        layoutParams.width = attr.getView().getWidth() + 2 * offset;
        layoutParams.height = tableLayout.itemHeight + 2 * offset;

        View bg = dragView.findViewById(R.id.item_bg);
        bg.setBackgroundResource(R.drawable.shape_market_item_drag_bg);
        TextView marketName = (TextView) dragView.findViewById(R.id.market_name);
        marketName.setText(attr.getModel().getExchange().getShortName());
        View delIv = dragView.findViewById(R.id.del_iv);
        // Hides the delete icon outside edit mode, for ignored items, and when only one active
        // item remains, matching the rule in onItemClicked.
        if (!adapter.isEditMode() || attr.getModel().isIgnored() || adapter.countActiveItems() == 1) {
            delIv.setVisibility(View.GONE);
        } else {
            delIv.setVisibility(View.VISIBLE);
        }
        TextView zdfTv = (TextView) dragView.findViewById(R.id.zdf_tv);
        TextView cjjeTv = (TextView) dragView.findViewById(R.id.cjje_tv);
        zdfTv.setVisibility(View.GONE);
        cjjeTv.setVisibility(View.GONE);
    }

    @Override
    protected void resetItemView(View itemView) {
        //do nothing
    }

    @Override
    protected void onItemClicked(int position, View itemView) {
        if (adapter.isEditMode()) {//编辑模式,点击删除
            BisExchangeModel item = selectedList.get(position);
            if (!item.isIgnored() && adapter.countActiveItems() > 1 && !dragging) {
                moveToUnselected(position, itemView);
            }
        } else {//非编辑模式,点击切换市场
            removeSelf();
            for (int i = 0; i < selectedList.size(); i++) {
                selectedList.get(i).setIsSelected(false);
            }
            selectedList.get(position).setIsSelected(true);
        }
    }

    @Override
    protected void onItemPressed(View itemView) {
    }

    private void removeSelf() {
        // Requires a parent fragment; this fragment is removed through the parent's child manager.
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * Rebuilds the id string and takes the highlighted id; if several are flagged, the last one
     * wins, and if none is, it stays -1. A changed string is saved and broadcast with the ids and
     * the selection. When logged in, both happen only after the server reports success, and a
     * failure shows its message instead. An unchanged string with a different selection sends only
     * the selection, 300 ms later.
     */
    public void saveExchangeOrder() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).isSelected()) {
                lastSelectedExchangeId = IntegerUtils.intOrZero(selectedList.get(i).getExchange().getExchangeId());
            }
            //0为自选, 7为综合指数,两个不保存到本地
            if (IntegerUtils.intOrZero(selectedList.get(i).getExchange().getExchangeId()) == 0 ||
                    IntegerUtils.intOrZero(selectedList.get(i).getExchange().getExchangeId()) == 7) {
                continue;
            }
            if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
            }
            sb.append(IntegerUtils.formatIntegerOrZero(selectedList.get(i).getExchange().getExchangeId()));
        }
        if (!sb.toString().equals(exchangeIdsStr)) {
            if (UserPrefs.isLoggedIn(getActivity())) {
                ApiRequests.followExchange(getActivity(), sb.toString(), new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((Response) result);
                    }

                    protected void handleResponse(Response response) {
                        if (response.success()) {
                            UserPrefs.setString(getActivity(), "pref_exchange_ids", sb.toString());
                            Intent i = new Intent("action_exchange_order_change");
                            i.putExtra("tag_exchange_ids", sb.toString());
                            i.putExtra("tag_exchange_selected_exchange", lastSelectedExchangeId);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                        } else {
                            ToastUtil.showShortToast(getActivity(), response.getMsg());
                        }
                    }
                });
            } else {
                CommonPrefs.setString(getActivity(), "pref_exchange_ids", sb.toString());
                Intent i = new Intent("action_exchange_order_change");
                i.putExtra("tag_exchange_ids", sb.toString());
                i.putExtra("tag_exchange_selected_exchange", lastSelectedExchangeId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            }
        } else {
            if (lastSelectedExchangeId != selectedExchangeId) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent("action_exchange_order_change");
                        i.putExtra("tag_exchange_selected_exchange", lastSelectedExchangeId);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onDestroyView() {
        saveExchangeOrder();
        adapter.setEditMode(false);
        marketEditTv.setText("编辑");
        super.onDestroyView();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_arrow_view:
                ((Refreshable) getParentFragment()).refresh();
                break;
            case R.id.market_edit_btn:
                adapter.setEditMode(!adapter.isEditMode());
                adapter.notifyChanged();
                if (adapter.isEditMode()) {
                    marketEditTv.setText("完成");
                } else {
                    marketEditTv.setText("编辑");
                }
                break;
        }
    }


    /**
     * The baseline id string set by loadExchanges and compared in saveExchangeOrder to detect a
     * change of order or membership.
     */
    private String exchangeIdsStr;
}
