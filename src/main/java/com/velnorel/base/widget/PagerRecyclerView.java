/*
 * Snaps a list that uses a LinearLayoutManager so that, when a user drag ends, the nearest item
 * boundary lines up with the start edge. A scroll listener remembers that a drag began. When the
 * scroll goes idle, it works out the target offset from the first child's size and margins and
 * smooth-scrolls by the difference. Every item is assumed to have the first child's size and
 * margins, and lists with other layout managers are left alone.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * @Description: 停止滑动后按 item 对齐的 RecyclerView
 */

public class PagerRecyclerView extends RecyclerView {
    public PagerRecyclerView(Context context) {
        super(context);
        init();
    }

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * <p class="note">
     * 对滑动事件处理
     * </p>
     */
    private void init() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 刚刚是否已经触发OnScrollListener.SCROLL_STATE_DRAGGING事件
            boolean wasDragging = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // With no children there is no first item to measure, so there is no snap.
                if (recyclerView.getChildCount() == 0) {
                    return;
                }

                // The layout manager is read at each state change, so one set after construction
                // is picked up.
                LayoutManager manager = PagerRecyclerView.this.getLayoutManager();
                if (!(manager instanceof LinearLayoutManager)) {
                    return;
                }

                int orientation = ((LinearLayoutManager) manager).getOrientation();

                // 标记下当前是否刚刚处于滚动状态
                if (newState == SCROLL_STATE_DRAGGING)
                    wasDragging = true;

                // 如果刚刚处于滚动状态且已经停止滚动
                // (这一步也是为了确保接下来的代码只执行一次)
                if (newState == SCROLL_STATE_IDLE && wasDragging) {
                    // The snap's own smoothScrollBy goes through settling to idle without
                    // dragging, so clearing the flag here keeps it from snapping again. A fling
                    // that follows a drag snaps once the fling stops.
                    wasDragging = false;

                    // 取得第一个item
                    View firstItem = recyclerView.getChildAt(0);

                    if (orientation == LinearLayoutManager.HORIZONTAL) {// 水平滑动
                        int itemWidth = firstItem.getWidth(); // item宽度
                        int leftMargin = ((LayoutParams) firstItem.getLayoutParams()).leftMargin; // item左边界
                        int rightMargin = ((LayoutParams) firstItem.getLayoutParams()).rightMargin; // item右边界
                        int scrollXDistance = recyclerView.computeHorizontalScrollOffset(); // X轴已经滚动的距离
                        int toScrollDistance = itemWidth + leftMargin + rightMargin; // 单个item占用的距离
                        // Integer division counts the whole items scrolled past. leftX is the
                        // start of the first partly visible item, and rightX is the start of the
                        // next one.
                        int howManyItesScrolled = scrollXDistance / toScrollDistance;// 已经滚动的item个数

                        // 最终目的：设置选中item为第一个item
                        int leftX = toScrollDistance * howManyItesScrolled; // 滚动的目的距离（最左边要停住的item的左边界）
                        int rightX = toScrollDistance * (howManyItesScrolled + 1); // 滚动的目的距离（最左边要停住的item的右边界）

                        // Example: width 300 with margins 10 and 10 gives a step of 320. At offset
                        // 900, two items are past and leftX is 640; 900 - 640 = 260 exceeds 160,
                        // so the target becomes 960 and the list scrolls 60 forward. At offset 800
                        // the excess is exactly 160, which is not greater, so the list scrolls
                        // back 160 to 640.
                        if (scrollXDistance - leftX > itemWidth / 2 + leftMargin) {// 超过了item的一半，就算item过去了
                            leftX = rightX;
                        }

                        // A negative distance scrolls back toward the start.
                        recyclerView.smoothScrollBy(leftX - scrollXDistance, 0);
                    } else if (orientation == LinearLayoutManager.VERTICAL) {// 垂直滑动
                        int itemHeight = firstItem.getHeight(); // item高度
                        int topMargin = ((LayoutParams) firstItem.getLayoutParams()).topMargin; // item上边界
                        int bottomMargin = ((LayoutParams) firstItem.getLayoutParams()).bottomMargin; // item下边界
                        int scrollYDistance = recyclerView.computeVerticalScrollOffset(); // Y轴已经滚动的距离
                        int toScrollDistance = itemHeight + topMargin + bottomMargin; // 单个item占用的距离
                        int howManyItesScrolled = scrollYDistance / toScrollDistance;// 已经滚动的item个数

                        // 最终目的：设置选中item为第一个item
                        int topY = toScrollDistance * howManyItesScrolled; // 滚动的目的距离（最上面要停住的item的上边界）
                        int bottomY = toScrollDistance * (howManyItesScrolled + 1); // 滚动的目的距离（最上面要停住的item的下边界）

                        // Same rule vertically: once the offset is more than half the item height
                        // plus the top margin past the boundary, the list moves on to the next
                        // item.
                        if (scrollYDistance - topY > itemHeight / 2 + topMargin) {// 超过了item的一半，就算item过去了
                            topY = bottomY;
                        }

                        recyclerView.smoothScrollBy(0, topY - scrollYDistance);
                    }
                }
            }
        });
    }
}
