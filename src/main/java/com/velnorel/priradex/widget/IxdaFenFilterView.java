/*
 * Horizontal filter bar that builds one child per filter model: type 1 models become tap-to-cycle
 * sort buttons, type 2 models become drop-down selectors, and other types are skipped. Every
 * drop-down selector shares one PopupWindow holding a dimmed FrameLayout with a single ListView
 * and FilterRowAdapter. Touching a selector refills that adapter and swaps in its own row listener
 * before showing the popup below this bar. Both kinds of child write the choice back into the
 * BisFilterBtnModel objects and then hand the whole filterModels list to OnFilterChangedListener,
 * so the listener sees every filter's state, not just the changed one.
 */
package com.velnorel.priradex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.BisFilterBtnModel;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;

import android.animation.ObjectAnimator;

import ixdafen.adapter.FilterRowAdapter;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class IxdaFenFilterView extends LinearLayout {
    private int measuredWidth;
    private FrameLayout container;

    private int popupHeight;

    private FilterRowAdapter adapter;

    /**
     * Holds the models from the last non-empty list given to setFilterItems; sort clicks and
     * drop-down choices change these same model objects.
     */
    private List<BisFilterBtnModel> filterModels = new ArrayList<>();

    /**
     * Label views of the sort buttons only, used to reset every sort icon before one is
     * highlighted.
     */
    private List<TextView> sortViews  = new ArrayList<>();

    private LayoutInflater inflater;

    private OnFilterChangedListener filterChangedListener;

    public void setOnFilterChangedListener(OnFilterChangedListener j) {
        filterChangedListener = j;
    }

    public void setOnDropMenuSelectedListener(OnDropMenuSelectedListener k) {
        dropMenuListener = k;
    }

    /**
     * Replaced on every selector touch, so list row clicks go to whichever selector opened the
     * popup last.
     */
    private OnDropMenuSelectedListener dropMenuListener;

    public IxdaFenFilterView(Context context) {
        this(context, null);
    }

    private PopupWindow popupWindow;

    private ListView listView;

    public IxdaFenFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IxdaFenFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater = LayoutInflater.from(context);

        container = new FrameLayout(context);
        // -1 is MATCH_PARENT for both width and height.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(-1, -1);
        container.setLayoutParams(p);

        listView = new ListView(context);
        FrameLayout.LayoutParams containerListParams
                = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        listView.setVerticalScrollBarEnabled(true);
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.drawable.app_shape_marginleft_line));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.app_selector_list_item_white_gray);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setLayoutParams(containerListParams);
        adapter = new FilterRowAdapter(context);
        listView.setAdapter(adapter);
        container.addView(listView);
        // translucent dim behind the drop-down list
        container.setBackgroundColor(0x44000000);
        // Positions at or past the adapter count are not forwarded, but the popup is dismissed for
        // every row click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adapter.getCount()) {
                    if (dropMenuListener != null) {
                        dropMenuListener.onDropMenuSelected(position);
                    }
                }
                popupWindow.dismiss();
            }
        });

        if (popupWindow == null) {
            popupWindow = new PopupWindow(container,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Focusable and outside-touchable, so the back key and taps outside the popup can
            // close it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Taps on the dimmed area around the list land on the container and close the popup.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setFilterItems(List<BisFilterBtnModel> filters) {
        rebuildFilters(filters);
    }

    /**
     * Child views and sort labels are always cleared, but filterModels is replaced only for a
     * non-empty list; a null or empty list leaves the bar empty while the old models stay in
     * filterModels.
     */
    private void rebuildFilters(List<BisFilterBtnModel> filters) {
        // 清空
        removeAllViews();
        sortViews.clear();

        if (!CollectionUtils.isEmpty(filters)) {
            // 添加子view
            filterModels.clear();
            filterModels.addAll(filters);
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getType() == 1) {
                    addSortView(filters.get(i));
                } else if (filters.get(i).getType() == 2) {
                    addSpinnerView(filters.get(i));
                }
            }
        }
    }

    /**
     * Builds one drop-down selector whose label shows the option's own name until a sub-option is
     * picked.
     */
    private void addSpinnerView(final BisFilterBtnModel model) {
        final View spinnerView = inflater.inflate(
                R.layout.ixdafen_filter_spinner_view, this, false);
        final TextView textView = (TextView) spinnerView.findViewById(R.id.filter_tv);
        final View arrow = spinnerView.findViewById(R.id.filter_arrow);
        textView.setText(model.getGoodsOptionItem().getItemName());
        // Acts on ACTION_DOWN, so the popup opens as soon as the finger lands, and returns false
        // so the touch is not consumed.
        spinnerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Row 0 is a synthetic "all" item and the sub-options follow, so row index
                    // equals sub-option index plus one; with no sub-options the list stays empty
                    // and no "all" row is added.
                    final List<GoodsOptionItem> itemList = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(model.getGoodsOptionItem().getSubOptions())) {
                        GoodsOptionItem noLimit = new GoodsOptionItem();
                        noLimit.setItemName("全部");
                        itemList.add(noLimit);
                        itemList.addAll(model.getGoodsOptionItem().getSubOptions());
                    }

                    adapter.setItems(itemList);
                    // A selectedItem of -1 highlights the "all" row; for example, selectedItem 1
                    // with sub-options [A, B] highlights row 2, which is B.
                    adapter.setSelectedPosition(model.getSelectedItem() + 1);
                    adapter.notifyDataSetChanged();
                    setOnDropMenuSelectedListener(new OnDropMenuSelectedListener() {
                        @Override
                        public void onDropMenuSelected(int rowIndex) {
                            // Stores rowIndex minus one: row 0 saves -1 and restores the option's
                            // own name rather than showing "all", while row 2 saves 1 and shows
                            // itemList.get(2).
                            model.setSelectedItem(rowIndex - 1);
                            if (rowIndex == 0) {
                                textView.setText(model.getGoodsOptionItem().getItemName());
                            } else {
                                textView.setText(itemList.get(rowIndex).getItemName());
                            }

                            if (filterChangedListener != null) {
                                filterChangedListener.onFilterChanged(filterModels);
                            }
                        }
                    });

                    // Each opening sets a dismiss listener that turns this selector's arrow back
                    // from 180 to 0 degrees.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ObjectAnimator.ofFloat(arrow, "rotation",
                                    new float[]{180f, 0f}).setDuration(200L).start();
                        }
                    });
                    // On API 24 and later the popup height becomes the gap between this bar's
                    // bottom and the screen bottom; for example, screen height 1920 with
                    // rect.bottom 400 gives 1520. It is computed once and cached in popupHeight,
                    // and a zero gap leaves the height unchanged so a later touch tries again.
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (popupHeight == 0) {
                            Rect rect = new Rect();
                            getGlobalVisibleRect(rect);
                            int screenHeight = getResources().getDisplayMetrics().heightPixels;
                            int bottomMargin = screenHeight - rect.bottom;
                            if (bottomMargin != 0) {
                                popupHeight = bottomMargin;
                                popupWindow.setHeight(popupHeight);
                            }
                        }
                    }
                    popupWindow.showAsDropDown(IxdaFenFilterView.this);
                    // Turns the arrow 180 degrees while the list is open; the dismiss listener
                    // above turns it back.
                    ObjectAnimator.ofFloat(arrow, "rotation",
                            new float[]{0f,180f}).setDuration(200L).start();
                }
                return false;
            }
        });
        addView(spinnerView);
    }

    /**
     * Builds one sort button whose clicks cycle its model's order and clear the order on every
     * other sort model.
     */
    private void addSortView(final BisFilterBtnModel model) {
        View sortView = inflater.inflate(R.layout.ixdafen_filter_sort_view, this, false);
        final TextView textView = (TextView) sortView.findViewById(R.id.sort_tv);
        textView.setText(model.getTitle());
        sortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有一个有效值
                for (int i = 0; i < filterModels.size(); i++) {
                    BisFilterBtnModel item = filterModels.get(i);
                    // Resets only other type 1 models, so at most one sort is active while the
                    // clicked model keeps its value for the cycle below.
                    if (item != model && item.getType() == 1) {
                        item.setOrder(0);
                    }
                }

                // 逐步转变状态
                switch (model.getOrder()) {
                    // Cycles 0 to 1 to 2 and back to 0, shown as none, ascending and descending;
                    // any other stored value matches no case and stays as it is.
                    case 0:
                        model.setOrder(1);
                        break;
                    case 1:
                        model.setOrder(2);
                        break;
                    case 2:
                        model.setOrder(0);
                        break;
                }
                // The other sort models were reset above, and this call also resets their icons
                // before setting this one.
                updateSortDrawable(textView, model.getOrder());

                if (filterChangedListener != null) {
                    filterChangedListener.onFilterChanged(filterModels);
                }
            }
        });
        sortViews.add(textView);
        addView(sortView);
    }

    /**
     * Sets every sort label's icon to the neutral one, then gives textView the icon for orderType:
     * 1 ascending, 2 descending, anything else neutral.
     */
    private void updateSortDrawable(TextView textView, int orderType) {
        // 清空所有提示
        for (int i = 0; i < sortViews.size(); i++) {
            sortViews.get(i).setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.app_sort_none, 0);
        }
        if (orderType == 1) {
            // 升序
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.app_sort_asc, 0);
        } else if (orderType == 2) {
            // 降序
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.app_sort_desc, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.app_sort_none, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
    }

    /**
     * Receives the clicked row index of the shared list, row 0 included.
     */
    public interface OnDropMenuSelectedListener {
        public void onDropMenuSelected(int rowIndex);
    }

    /**
     * Receives the full model list after any sort or drop-down change.
     */
    public interface OnFilterChangedListener {
        public void onFilterChanged(List<BisFilterBtnModel> filterModels);
    }
}
