/*
 * Makes the RecyclerView as tall as its first item. After the normal measure pass, the view at
 * adapter position 0 is fetched from the recycler, measured against the parent's specs and handed
 * back. Its height then replaces the measured height, and the width becomes the width spec's size.
 * When that item cannot be measured, the result from super stays.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 *@Description: recyclerview 主页面使用的 linearlayoutManager
 */

public class MainGroupLinearLayoutManager extends LinearLayoutManager {
    private static final int FIRST_POSITION = 0;
    private static final int SECOND_POSITION = 1;
    private static final int DEFAULT_HEIGHT_LIMIT = 100;

    private boolean measuring;
    private final int[] measuredDimension = new int[2];
    private int maxMeasureHeight = DEFAULT_HEIGHT_LIMIT ;

    public MainGroupLinearLayoutManager(Context context) {
        super(context);
    }

    public MainGroupLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        // Example: a first item measuring 240px gives a 240px tall RecyclerView, even if later
        // items are taller.
        int height = measureChildHeight(recycler, FIRST_POSITION, widthSpec, heightSpec);
        if (height > 0) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
        }
    }

    /**
     * 测量指定位置子 view 的高度，失败时返回 0
     */
    private int measureChildHeight(RecyclerView.Recycler recycler, int pos, int widthSpec, int heightSpec) {
        // Any exception, such as the IndexOutOfBoundsException that getViewForPosition throws for
        // an empty adapter, leaves h at 0, and onMeasure then keeps super's result.
        int h = 0;
        try {
            View v = recycler.getViewForPosition(pos);
            if (v != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();

                // Padding is passed as 0, so the item is measured against the full parent spec
                // without the RecyclerView's padding.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,0, lp.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, lp.height);

                v.measure(childWidthSpec, childHeightSpec);
                // The view goes back to the recycler before its height is read; the measured
                // height stays on the view object.
                recycler.recycleView(v);
                h =  v.getMeasuredHeight();
            }
        } catch (Exception e) {

        }
        return h;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}
