/*
 * Lets the user choose and reorder the markets shown elsewhere. Chosen markets sit in the
 * drag-sortable table inherited from DragSortFragment and the rest sit in a GridLayout below it.
 * Tapping a cell moves its model to the other list while a floating copy of the cell flies across
 * a window overlay. Both lists are built from the market list in the arguments plus the saved
 * comma-separated id string, and fetchMarkets later copies fresh price fields into the same model
 * objects. When the view is destroyed, saveSelection stores the new id string and posts a
 * selection-changed event.
 */
package com.velnorel.youbiquan.ui.market;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.QuoteApi;
import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.market.adapter.MarketDragAdapter;
import app.market.filter.MarketFilter;
import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.TrendColors;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.common.objectanim.AnimatorPath;
import com.velnorel.base.common.objectanim.PathEvaluator;
import com.velnorel.base.common.objectanim.PathPoint;
import com.velnorel.base.model.BisMarketModel;
import com.velnorel.base.model.eventBus.CollectionsMainSelectedChangedEvent;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * BisMarketModel is the item type the inherited drag table sorts. The fragment also handles clicks
 * on the edit button and the more arrow itself, through onClick.
 */
public class EditMarketsFragment extends DragSortFragment<BisMarketModel> implements OnClickListener {
    /**
     * Height in dp of every market cell, in both the sortable table and the lower grid; findViews
     * converts it to pixels.
     */
    public static final int MARKET_ITEM_HEIGHT_DP = 75;
    private static final String ARG_MARKETS = "markets";
    private static final String ARG_SELECTED_MARKET_ID = "current_selected_market_id";
    private TextView dragPromptTv;
    private GridLayout unAddedMarketList;
    private MarketDragAdapter adapter;
    /**
     * Pixel spacing set from 8dp in shouldLoadContent. Half of it is used both as grid padding and
     * as each cell margin, so neighbouring cells end up a full margin apart.
     */
    private int itemMargin;
    private int itemHeight;
    private LayoutInflater inflater;
    /**
     * Column count read back from the table after it is sized, so the lower grid uses the same
     * number of columns.
     */
    private int column;
    private View editBtn;
    private TextView editTv;
    private ArrayList<Market> markets;
    /**
     * True while a floating copy is attached to the window for a tap-triggered move. Click
     * handlers return early while it is set.
     */
    private boolean dragging;
    /**
     * The two lists never hold copies. Moves transfer the same model object from one list to the
     * other, so price updates and hide, ignore and selected flags travel with it.
     */
    private List<BisMarketModel> addedMarkets = new ArrayList<BisMarketModel>();
    private List<BisMarketModel> unAddedMarkets = new ArrayList<BisMarketModel>();
    /**
     * Id whose model is flagged selected in loadMarkets. saveSelection compares it with
     * pendingSelectedMarketId to decide whether a selection-only event is needed.
     */
    private int selectedMarketId;
    /**
     * Id of the model found selected during the last saveSelection pass. A field keeps it
     * reachable from the network callback and the delayed runnable.
     */
    private int pendingSelectedMarketId;
    /**
     * Single floating cell reused by every tap-triggered move. ensureDragView creates it lazily,
     * and it is added to the window manager at the start of each move and removed in the finish
     * methods.
     */
    private View dragItemView;
    private View itemBg;
    private TextView marketNameTv;
    private TextView cjjeTv;//成交金额
    private ImageView delIv;
    private TextView zdfTv;
    private View moreArrowView;
    private Handler handler = new Handler();
    /**
     * Comma-separated ids as they stood when loadMarkets ran. saveSelection persists only when its
     * rebuilt string differs, so a pure reorder also counts as a change.
     */
    private String savedMarketIds;
    /**
     * Kept so onDestroyView can cancel a price request still in flight.
     */
    private Request marketRequest;

    /**
     * Markets travel in the Bundle as a Serializable ArrayList. onCreate reads them, with the
     * selected id, only while this instance has no list yet.
     */
    public static EditMarketsFragment newInstance(ArrayList<Market> markets, int selectedMarketId) {
        EditMarketsFragment fragment = new EditMarketsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MARKETS, markets);
        args.putInt(ARG_SELECTED_MARKET_ID, selectedMarketId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Changes only the field. No model flag is touched until loadMarkets runs again.
     */
    public void setSelectedMarketId(int selectedMarketId) {
        this.selectedMarketId = selectedMarketId;
    }

    /**
     * Reads the saved id string from UserPrefs when logged in, otherwise from CommonPrefs. Both
     * lists are then filled from MarketFilter, and a null result leaves that list as it was.
     */
    private void loadMarkets(ArrayList<Market> markets) {
        String marketIds;
        if (UserPrefs.isLoggedIn(getActivity())) {
            marketIds = UserPrefs.getString(getActivity(), "pref_market_ids");
        } else {
            marketIds = CommonPrefs.getString(getActivity(), "pref_market_ids");
        }
        List<BisMarketModel> tempAddedMarkets = MarketFilter.withDefaultMarketOption(getActivity(), markets, marketIds);
        if (tempAddedMarkets != null) {
            addedMarkets.clear();
            addedMarkets.addAll(tempAddedMarkets);
        }

        List<BisMarketModel> unAdded = MarketFilter.excludeMarkets(getActivity(), markets, marketIds);
        if (unAdded != null) {
            unAddedMarkets.clear();
            unAddedMarkets.addAll(unAdded);
        }
        // Rebuilds the id string in list order, skipping id -1, and flags the model whose id
        // equals selectedMarketId. Example: ids 3, -1, 7 give "3,7".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addedMarkets.size(); i++) {
            //当前选中市场id
            if (IntegerUtils.intOrZero(addedMarkets.get(i).getMarketPriceHD().getMarketInfo().getMarketId()) == selectedMarketId) {
                addedMarkets.get(i).setIsSelected(true);
            }
            if (IntegerUtils.intOrZero(addedMarkets.get(i).getMarketPriceHD().getMarketInfo().getMarketId()) != -1) {
                //构造编辑后的市场id字符串
                if (!TextUtils.isEmpty(sb))
                    sb.append(",");
                sb.append(IntegerUtils.formatIntegerOrZero(addedMarkets.get(i).getMarketPriceHD().getMarketInfo().getMarketId()));
            }
        }
        savedMarketIds = sb.toString();
        // This can run from onCreate before findViews has created the views, so each UI update is
        // guarded by a null check.
        if (adapter != null)
            adapter.setItems(addedMarkets);
        if (unAddedMarketList != null)
            refreshUnAddedList();
        if (editBtn != null && dragPromptTv != null) {
            editBtn.setVisibility(View.VISIBLE);
            dragPromptTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Arguments are read only while markets is still null, so an instance that already holds a
     * list keeps both its list and its selected id. The network-only fetch runs only if a root
     * view already exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (markets == null) {
                markets = (ArrayList) args.getSerializable(ARG_MARKETS);
                selectedMarketId = args.getInt(ARG_SELECTED_MARKET_ID);
            }
        }
        loadMarkets(markets);
        if (rootView != null)
            fetchMarkets("network_only");
    }

    /**
     * Sets the margin, inflater and screen width that findViews and refreshUnAddedList use for
     * cell sizing. Returning true lets the base class go on to load content.
     */
    @Override
    protected boolean shouldLoadContent() {
        itemMargin = DensityUtils.dpToPx(getActivity(), 8.0F);
        inflater = LayoutInflater.from(getActivity());
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        return true;
    }

    /**
     * First load of prices, passed the "cache_then_network_2" mode. onCreate uses "network_only"
     * when a root view already exists.
     */
    @Override
    protected void initData() {
        fetchMarkets("cache_then_network_2");
    }

    /**
     * Requests the newest prices and copies the returned price fields onto the model with the same
     * id in each list. Names, order and flags stay as they are. Each inner loop stops at the first
     * id match, so a duplicate id in a list would get no update after the first.
     */
    private void fetchMarkets(String cacheModel) {
        marketRequest = QuoteApi.getNewestPrices(getActivity(), 0, 0, 0, cacheModel, new
                ResponseCallback() {

                    protected void handleResponse(DataResponse<List<MarketPriceHD>> response) {
                        if (response.success()) {
                            List<MarketPriceHD> newMarkets = response.getData();
                            // Nothing is redrawn for a failed or empty response, and onError
                            // ignores failures, so the old figures stay on screen.
                            if (!CollectionUtils.isEmpty(newMarkets)) {
                                for (int i = 0; i < newMarkets.size(); i++) {
                                    MarketPriceHD newMarket = newMarkets.get(i);
                                    for (int j = 0; j < addedMarkets.size(); j++) {
                                        MarketPriceHD existingMarket = addedMarkets.get(j).getMarketPriceHD();
                                        if (IntegerUtils.intOrZero(newMarket.getMarketInfo().getMarketId()) == IntegerUtils
                                                .intOrZero
                                                        (existingMarket.getMarketInfo().getMarketId())) {
                                            existingMarket.setMarketPriceHDId(newMarket.getMarketPriceHDId());
                                            existingMarket.setMarketZcjje(newMarket.getMarketZcjje());
                                            existingMarket.setMarketZcjl(newMarket.getMarketZcjl());
                                            existingMarket.setMarketZdf(newMarket.getMarketZdf());
                                            existingMarket.setMarketZshz(newMarket.getMarketZshz());
                                            existingMarket.setMarketZshzStr(newMarket.getMarketZshzStr());
                                            break;
                                        }
                                    }
                                    for (int j = 0; j < unAddedMarkets.size(); j++) {
                                        MarketPriceHD existingMarket = unAddedMarkets.get(j).getMarketPriceHD();
                                        if (IntegerUtils.intOrZero(newMarket.getMarketInfo().getMarketId()) == IntegerUtils
                                                .intOrZero
                                                        (existingMarket.getMarketInfo().getMarketId())) {
                                            existingMarket.setMarketPriceHDId(newMarket.getMarketPriceHDId());
                                            existingMarket.setMarketZcjje(newMarket.getMarketZcjje());
                                            existingMarket.setMarketZcjl(newMarket.getMarketZcjl());
                                            existingMarket.setMarketZdf(newMarket.getMarketZdf());
                                            existingMarket.setMarketZshz(newMarket.getMarketZshz());
                                            existingMarket.setMarketZshzStr(newMarket.getMarketZshzStr());
                                            break;
                                        }
                                    }
                                }

                                // Redraws both lists from the patched models. This uses adapter
                                // and the grid directly, so it relies on findViews having run
                                // before the response arrives.
                                adapter.notifyChanged();
                                refreshUnAddedList();
                            }
                        }
                    }

                    @Override
                    protected void onFinish() {
                    }

                    @Override
                    protected void onError(VolleyError error) {

                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        handleResponse((DataResponse<List<MarketPriceHD>>) obj);
                    }
                }
        );
    }

    /**
     * itemHeight has to be in pixels before the table is sized. The table has to be sized before
     * column is read, and the grid then takes that column count.
     */
    @Override
    protected void findViews() {
        super.findViews();
        itemHeight = DensityUtils.dpToPx(getActivity(), MARKET_ITEM_HEIGHT_DP);
        dragPromptTv = (TextView) rootView.findViewById(R.id.market_drag_prompt_tv);

        //拖动部分
        tableLayout.setSizes(screenWidth, itemHeight, 8, 15);
        // The column count is read after setSizes so the lower grid matches the table's layout.
        column = tableLayout.getColumn();
        adapter = new MarketDragAdapter(this);
        tableLayout.setController(adapter);
        adapter.setItems(addedMarkets);

        //非拖动部分
        unAddedMarketList = (GridLayout) rootView.findViewById(R.id.un_added_market_list);
        // Half-margin padding around the grid plus half-margin margins on each cell give a full
        // margin between cells and at the edges. Example: itemMargin 16 gives 8 + 8 = 16 px.
        unAddedMarketList.setPadding(itemMargin / 2, itemMargin / 2, itemMargin / 2, itemMargin / 2);
        unAddedMarketList.setColumnCount(column);
        refreshUnAddedList();

        editBtn = rootView.findViewById(R.id.market_edit_btn);
        editTv = (TextView) rootView.findViewById(R.id.market_edit_tv);
        moreArrowView = rootView.findViewById(R.id.more_arrow_view);

        moreArrowView.setVisibility(View.VISIBLE);
        editBtn.setVisibility(View.VISIBLE);
        dragPromptTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        editBtn.setOnClickListener(this);
        moreArrowView.setOnClickListener(this);
    }

    /**
     * Throws away and re-inflates every cell of the lower grid from unAddedMarkets. Each new
     * cell's click listener captures its current index.
     */
    private void refreshUnAddedList() {
        unAddedMarketList.removeAllViews();
        for (int i = 0; i < unAddedMarkets.size(); i++) {
            final View itemView = inflater.inflate(R.layout.drag_market_item, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.market_name);
            ImageView delIv = (ImageView) itemView.findViewById(R.id.del_iv);
            delIv.setImageResource(R.drawable.market_add);
            delIv.setVisibility(View.VISIBLE);
            final BisMarketModel unAddedMarket = unAddedMarkets.get(i);

            nameTv.setText(unAddedMarket.getMarketPriceHD().getMarketInfo().getShortName());
            // A hidden model keeps its grid slot, invisible rather than gone. That way the slot
            // already has a screen position that the floating copy can fly to, and the layout does
            // not shift while the copy moves.
            if (unAddedMarket.isHide()) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            TextView zdfTv = (TextView) itemView.findViewById(R.id.zdf_tv);
            TextView cjjeTv = (TextView) itemView.findViewById(R.id.cjje_tv);
            zdfTv.setVisibility(View.VISIBLE);
            cjjeTv.setVisibility(View.VISIBLE);

            zdfTv.setTextColor(TrendColors.getTrendColor(getActivity(), NumberFormatter.valueOrZero
                    (unAddedMarket.getMarketPriceHD().getMarketZdf())));
            zdfTv.setText(NumberFormatter.formatPercentOrDash(unAddedMarket.getMarketPriceHD().getMarketZdf()));
            if (!TextUtils.isEmpty(unAddedMarket.getMarketPriceHD().getMarketZcjjeStr())) {
                cjjeTv.setText(unAddedMarket.getMarketPriceHD().getMarketZcjjeStr());
            } else {
                cjjeTv.setText("- -");
            }

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Cell width is what remains after column + 1 margins, split evenly. Example:
            // screenWidth 1080, itemMargin 16, column 4 gives (1080 - 80) / 4 = 250 px. A zero
            // itemHeight falls back to a square cell.
            lp.width = (screenWidth - itemMargin * (column + 1)) / column;
            lp.height = itemHeight == 0 ? lp.width : itemHeight;
            lp.setMargins(itemMargin / 2, itemMargin / 2, itemMargin / 2, itemMargin / 2);
            itemView.setLayoutParams(lp);
            unAddedMarketList.addView(itemView);
            // finalI is the cell's index when the grid was built. moveToAdded uses it to pick the
            // model out of unAddedMarkets.
            final int finalI = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragging) {
                        return;
                    }
                    moveToAdded(finalI, itemView);
                }
            });
        }
    }

    /**
     * Inflates the floating cell once and caches its child views in fields. bindDragItem writes
     * those fields, so this must run before it.
     */
    private void ensureDragView() {
        if (dragItemView == null) {
            dragItemView = inflater.inflate(R.layout.drag_market_item, null);
            itemBg = dragItemView.findViewById(R.id.item_bg);
            marketNameTv = (TextView) dragItemView.findViewById(R.id.market_name);
            cjjeTv = (TextView) dragItemView.findViewById(R.id.cjje_tv);
            delIv = (ImageView) dragItemView.findViewById(R.id.del_iv);
            zdfTv = (TextView) dragItemView.findViewById(R.id.zdf_tv);
        }
    }

    /**
     * Fills the floating cell the same way the grid cells are filled. isAdjust decides whether the
     * corner icon shows, with icon as its image; otherwise the icon is gone.
     */
    private void bindDragItem(boolean isAdjust, int icon, BisMarketModel market) {
        itemBg.setBackgroundResource(R.drawable.selector_market_item_bg);
        MarketPriceHD marketPriceHD = market.getMarketPriceHD();
        marketNameTv.setText(marketPriceHD.getMarketInfo().getShortName());
        if (isAdjust) {
            delIv.setVisibility(View.VISIBLE);
            delIv.setImageResource(icon);
        } else {
            delIv.setVisibility(View.GONE);
        }
        zdfTv.setVisibility(View.VISIBLE);
        cjjeTv.setVisibility(View.VISIBLE);

        int color = TrendColors.getTrendColor(getActivity(), NumberFormatter.valueOrZero
                (market.getMarketPriceHD().getMarketZdf()));
        zdfTv.setTextColor(color);
        zdfTv.setText(NumberFormatter.formatPercentOrDash(market.getMarketPriceHD().getMarketZdf()));
        if (!TextUtils.isEmpty(market.getMarketPriceHD().getMarketZcjjeStr())) {
            cjjeTv.setText(market.getMarketPriceHD().getMarketZcjjeStr());
        } else {
            cjjeTv.setText("- -");
        }
    }

    /**
     * Builds a straight two-point path and lets ObjectAnimator drive the windowLoc property. That
     * property reaches setWindowLoc by reflection, so the setter must stay public and keep its
     * name. The 50 ms start delay matches the 50 ms fade of the source cell that the callers start
     * just before. The listener's onAnimationEnd completes the move.
     */
    private void animateDrag(int fromX, int fromY, int toX, int toY, AnimatorListener
            listener) {
        AnimatorPath path = new AnimatorPath();
        path.moveTo(fromX, fromY);
        path.lineTo(toX, toY);
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "windowLoc", new
                PathEvaluator
                        (), path.getPoints()
                .toArray());
        anim.setDuration(200);
        anim.setStartDelay(50);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(listener);
        anim.start();
    }


    /**
     * Called on each animation frame. Moves the overlay by writing the inherited window layout
     * params, truncating the path point's float coordinates to whole pixels.
     */
    public void setWindowLoc(PathPoint newLoc) {
        layoutParams.x = (int) newLoc.mX;
        layoutParams.y = (int) newLoc.mY;
        windowManager.updateViewLayout(dragItemView, layoutParams);
    }

    /**
     * Appends the model to unAddedMarkets, hidden, and rebuilds the grid so an empty slot exists.
     * On the next pre-draw it flies a copy from the tapped table cell to that slot. The model
     * stays in addedMarkets until finishMoveToUnAdded, so the table does not change during the
     * flight.
     */
    public void moveToUnAdded(final int pos, final View fromView) {
        final BisMarketModel model = addedMarkets.get(pos);
        model.setIsHide(true);

        unAddedMarkets.add(model);
        refreshUnAddedList();
        // Waiting for a pre-draw is needed because the newly added grid cell has no screen
        // location until layout has run.
        unAddedMarketList.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        tableLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        ensureDragView();
                        // The icon shows only in edit mode, when more than one active item remains
                        // and the model is not ignored. This is the same rule prepareDragView uses
                        // for the drag copy.
                        bindDragItem(adapter.isEditMode() && adapter.countActiveItems() != 1 && !model
                                .isIgnored(), R
                                .drawable.market_del, model);

                        int[] startLoc =
                                new int[2];
                        fromView.getLocationOnScreen(startLoc);
                        layoutParams.x = startLoc[0];
                        layoutParams.y = startLoc[1];
                        layoutParams.width = fromView.getWidth();
                        layoutParams.height = fromView.getHeight();
                        // If the floating cell is still attached from another move, no animation
                        // starts and this move completes at once.
                        if (dragItemView.getParent() != null) {
                            finishMoveToUnAdded(model);
                        } else {
                            dragging = true;
                            windowManager.addView(dragItemView, layoutParams);
                            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat
                                    (fromView, "alpha", 1, 0);
                            fadeAnim.setDuration(50);
                            fadeAnim.start();
                            int[] endLoc = new int[2];
                            // The target is the last child of the grid, which is the hidden slot
                            // just appended by refreshUnAddedList.
                            unAddedMarketList
                                    .getChildAt(unAddedMarketList
                                            .getChildCount() - 1)
                                    .getLocationOnScreen(endLoc);
                            animateDrag(startLoc[0], startLoc[1], endLoc[0], endLoc[1],
                                    new AnimatorListener
                                            () {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            finishMoveToUnAdded(model);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                        }
                        // Returning true lets this frame draw as usual.
                        return true;
                    }
                });
    }

    /**
     * Unhides the model and rebuilds the grid before taking the model out of the table. If the
     * removed model was selected, the first remaining market becomes selected and selectedMarketId
     * follows it. If the table is now empty, nothing is reselected.
     */
    private void finishMoveToUnAdded(BisMarketModel model) {
        model.setIsHide(false);
        refreshUnAddedList();
        addedMarkets.remove(model);
        //若移除的是当前选中的那个，取第一个设为选中
        if (model.isSelected() && addedMarkets.size() > 0) {
            model.setIsSelected(false);
            addedMarkets.get(0).setIsSelected(true);
            selectedMarketId = IntegerUtils.intOrZero(addedMarkets.get(0).getMarketPriceHD().getMarketInfo().getMarketId());
        }
        adapter.setItems(addedMarkets);
        // The overlay is removed and dragging is cleared only after both lists have been updated,
        // so taps stay blocked until the move is complete.
        if (dragItemView.getParent() != null) {
            windowManager.removeView(dragItemView);
        }
        dragging = false;
    }

    /**
     * Inserts the model right after the last item that is not ignored. Example: table A, B, X with
     * X ignored gives A, B, new, X and addedPos 2. If every item is ignored, the loop stops at
     * index 0, so X, Y becomes X, new, Y. An empty table, or any exception during the search,
     * appends the model at the end.
     */
    public void moveToAdded(final int pos, final View fromView) {
        final BisMarketModel model = unAddedMarkets
                .get(pos);
        model.setIsHide(true);
        //插入在最后一个未被忽略项后面
        int addedPos = 0;

        try {
            if (addedMarkets.size() > 0) {
                boolean toEnd = true;
                //找到最后一个未被忽略项
                for (int i = addedMarkets.size() - 1; i >= 0; i--) {
                    if (!addedMarkets.get(i).isIgnored() || i == 0) {
                        if (i == addedMarkets.size() - 1) {
                            addedMarkets.add(model);
                            addedPos = addedMarkets.size() - 1;
                        } else {
                            addedPos = i + 1;
                            addedMarkets.add(addedPos, model);
                        }
                        toEnd = false;
                        break;
                    }
                }
                if (toEnd) {
                    addedPos = 0;
                    addedMarkets.add(addedPos, model);
                }
            } else {
                addedMarkets.add(model);
                addedPos = addedMarkets.size() - 1;
            }
        } catch (Exception e) {
            addedMarkets.add(model);
            addedPos = addedMarkets.size() - 1;
        }
        // The model leaves unAddedMarkets now, but the grid is rebuilt only in finishMoveToAdded,
        // so the source cell stays in place and only fades until then.
        unAddedMarkets.remove(pos);
        adapter.setItems(addedMarkets);
        final int finalPos = addedPos;
        // Waits for the next pre-draw so the table has laid out the inserted cell at finalPos
        // before its screen location is read.
        tableLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tableLayout.getViewTreeObserver().removeOnPreDrawListener
                                (this);
                        ensureDragView();
                        // The copy flying into the table always shows the add icon, whatever the
                        // edit mode.
                        bindDragItem(true, R.drawable
                                .market_add, model);
                        int[] startLoc =
                                new int[2];
                        fromView.getLocationOnScreen(startLoc);
                        layoutParams.x = startLoc[0];
                        layoutParams.y = startLoc[1];
                        layoutParams.width = fromView.getWidth();
                        layoutParams.height = fromView.getHeight();
                        if (dragItemView.getParent() != null) {
                            finishMoveToAdded(model);
                        } else {
                            dragging = true;
                            windowManager.addView(dragItemView, layoutParams);
                            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat
                                    (fromView, "alpha", 1, 0);
                            fadeAnim.setDuration(50);
                            fadeAnim.start();
                            int[] endLoc = new int[2];
                            tableLayout
                                    .getChildAt(finalPos)
                                    .getLocationOnScreen(endLoc);
                            animateDrag(startLoc[0], startLoc[1], endLoc[0], endLoc[1],
                                    new AnimatorListener
                                            () {

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            finishMoveToAdded(model);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                        }
                        // Returning true lets this frame draw as usual.
                        return true;
                    }
                });
    }

    /**
     * The model is already in addedMarkets, so only the redraws, removing the overlay and clearing
     * the flag remain.
     */
    private void finishMoveToAdded(BisMarketModel model) {
        model.setIsHide(false);
        refreshUnAddedList();
        adapter.notifyChanged();
        if (dragItemView.getParent() != null) {
            windowManager.removeView(dragItemView);
        }
        dragging = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_markets;
    }

    @Override
    protected View createDragView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout
                .drag_market_item, null);
    }

    /**
     * Mirrors a reorder from the sortable table in addedMarkets. The removal shifts later items
     * down, so toPos is an index into the shortened list. Example: A, B, C, D moved from 0 to 2
     * gives B, C, A, D.
     */
    @Override
    protected void onItemMoved(int fromPos, int toPos) {
        BisMarketModel fromModel = addedMarkets.get(fromPos);
        addedMarkets.remove(fromPos);
        addedMarkets.add(toPos, fromModel);
    }

    /**
     * Enlarges the inherited overlay params by offset on each side of the pressed cell and uses
     * the table's item height for the base height. The copy gets the drag background and the
     * market's name and figures.
     */
    @Override
    protected void prepareDragView(View view, ViewAttr<BisMarketModel> viewAttr,
                                   WindowManager.LayoutParams layoutParams) {
        this.layoutParams.width = viewAttr.getView().getWidth
                () + offset * 2;
        this.layoutParams.height = tableLayout.itemHeight +
                offset * 2;
        View itemBg = view.findViewById(R.id.item_bg);
        itemBg.setBackgroundResource(R.drawable.shape_market_item_drag_bg);

        TextView nameTv = (TextView) view.findViewById(R.id.market_name);
        MarketPriceHD market = viewAttr.getModel().getMarketPriceHD();
        nameTv.setText(market.getMarketInfo().getShortName());

        View delIv = view.findViewById(R.id.del_iv);
        if (adapter.isEditMode() && !viewAttr.getModel().isIgnored() && adapter.countActiveItems() != 1) {
            delIv.setVisibility(View.VISIBLE);
        } else {
            delIv.setVisibility(View.GONE);
        }
        TextView zdfTv = (TextView) view.findViewById(R.id.zdf_tv);
        TextView cjjeTv = (TextView) view.findViewById(R.id.cjje_tv);
        zdfTv.setVisibility(View.VISIBLE);
        cjjeTv.setVisibility(View.VISIBLE);

        zdfTv.setTextColor(TrendColors.getTrendColor(getActivity(), NumberFormatter.valueOrZero
                (market.getMarketZdf())));
        zdfTv.setText(NumberFormatter.formatPercentOrDash(market.getMarketZdf()));
        if (!TextUtils.isEmpty(market.getMarketZcjjeStr())) {
            cjjeTv.setText(market.getMarketZcjjeStr());
        } else {
            cjjeTv.setText("- -");
        }
    }

    /**
     * In edit mode a tap removes the item, unless it is ignored, it is the last active item, or a
     * move is running. Outside edit mode a tap makes this market the only selected one and closes
     * the fragment; saveSelection then runs from onDestroyView.
     */
    @Override
    protected void onItemClicked(int position, View view) {
        if (adapter.isEditMode()) {
            //是否被忽略
            if (addedMarkets.get(position).isIgnored()) {
                return;
            }
            if (adapter.countActiveItems() <= 1) {
                return;
            }
            //模拟拖动
            if (dragging) {
                return;
            }
            moveToUnAdded(position, view);

        } else {
            //取消之前的,设置新的
            for (int i = 0; i < addedMarkets.size(); i++) {
                addedMarkets.get(i).setIsSelected(false);
            }
            addedMarkets.get(position).setIsSelected(true);

            closeFragment();
        }
    }

    @Override
    protected void onItemPressed(View view) {
    }

    /**
     * Removes this fragment through its parent's child fragment manager, so the fragment must be
     * hosted as a child fragment.
     */
    private void closeFragment() {
        FragmentTransaction ft = getParentFragment().getChildFragmentManager()
                .beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    @Override
    protected void resetItemView(View view) {
    }

    /**
     * Rebuilds the id string the same way loadMarkets does and records the selected id. A changed
     * string is stored, after followMarket succeeds when logged in or straight to CommonPrefs
     * otherwise, and an event flagged true is posted. An unchanged string posts an event flagged
     * false after 300 ms, and only when the selection changed.
     */
    public void saveSelection() {
        //构建市场id字符串
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addedMarkets.size(); i++) {
            // If no model is selected, pendingSelectedMarketId keeps its earlier value, which
            // starts at 0.
            if (addedMarkets.get(i).isSelected()) {
                pendingSelectedMarketId = IntegerUtils.intOrZero(addedMarkets.get(i).getMarketPriceHD().getMarketInfo().getMarketId());
            }
            if (IntegerUtils.intOrZero(addedMarkets.get(i).getMarketPriceHD().getMarketInfo().getMarketId()) != -1) {
                //构造编辑后的市场id字符串
                if (!TextUtils.isEmpty(sb))
                    sb.append(",");
                sb.append(IntegerUtils.formatIntegerOrZero(addedMarkets.get(i).getMarketPriceHD().getMarketInfo().getMarketId()));
            }
        }

        if (!sb.toString().equals(savedMarketIds)) {
            if (UserPrefs.isLoggedIn(getActivity())) {
                ApiRequests.followMarket(getActivity(), sb.toString(), new ResponseCallback() {

                    protected void handleResponse(Response response) {
                        if (response.success()) {
                            // UserPrefs is written only after the server reports success, so a
                            // failed request leaves the stored ids unchanged.
                            UserPrefs.setString(getActivity(), "pref_market_ids", sb
                                    .toString());
                            EventBus.getDefault().post(new CollectionsMainSelectedChangedEvent(true, pendingSelectedMarketId));
                        }
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        handleResponse((Response) obj);
                    }
                });
            } else {
                CommonPrefs.setString(getActivity(), "pref_market_ids", sb.toString());
                EventBus.getDefault().post(new CollectionsMainSelectedChangedEvent(true, pendingSelectedMarketId));
            }
        } else {
            if (pendingSelectedMarketId != selectedMarketId) {
                // The delayed event reads pendingSelectedMarketId when it runs, not when it was
                // posted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new CollectionsMainSelectedChangedEvent(false, pendingSelectedMarketId));
                    }
                }, 300);
            }
        }
    }

    /**
     * Cancels any pending price request, then saves and leaves edit mode before the base class
     * tears down the views. Every exit from this screen saves through this method.
     */
    @Override
    public void onDestroyView() {
        if (marketRequest != null) {
            marketRequest.cancel();
        }
        saveSelection();
        adapter.setEditMode(false);
        editTv.setText("编辑");
        super.onDestroyView();
    }

    /**
     * The edit button toggles edit mode, redraws the table and swaps its label. The more arrow
     * casts the parent to CollectionsMainFragment, so any other parent type throws here, and asks
     * it to refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.market_edit_btn: {
                adapter.setEditMode(!adapter.isEditMode());
                adapter.notifyChanged();
                if (adapter.isEditMode()) {
                    editTv.setText("完成");
                } else {
                    editTv.setText("编辑");
                }
                break;
            }
            case R.id.more_arrow_view:
                CollectionsMainFragment childFragment = (CollectionsMainFragment) getParentFragment();
                childFragment.refresh();
                break;
        }
    }
}
