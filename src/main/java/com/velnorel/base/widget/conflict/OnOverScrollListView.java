/*
 * Passes each vertical over-scroll to an optional listener with more detail than ListView's own
 * onOverScrolled gives. overScrollBy runs first and saves the attempted deltaY and the scroll
 * range. The framework's overScrollBy then calls onOverScrolled within the same step, and that
 * method hands those saved values, together with scrollY and clampedY, to the listener.
 */
package com.velnorel.base.widget.conflict;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that reports its vertical over-scrolls to an OnOverScrollListener (ConfictScrollView's
 * forwarder): the scroll position, whether it was clamped at an edge, the attempted delta and the
 * scroll range.
 */
public class OnOverScrollListView extends ListView {

    private OnOverScrollListener customScrollerListener;
    /**
     * Written in overScrollBy and read only in onOverScrolled, so it holds the delta of the
     * current step.
     */
    private int lastDeltaY;
    private int lastScrollRangeY;

    public OnOverScrollListView(Context context) {
        super(context);
    }

    public OnOverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnOverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomScrollerListener(OnOverScrollListener customScrollerListener) {
        this.customScrollerListener = customScrollerListener;
    }

    /**
     * Exposes the protected computeVerticalScrollRange to callers outside the view.
     */
    public int getComputedVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // These fields must be saved before super runs, because super calls onOverScrolled, which
        // reads them.
        lastDeltaY = deltaY;
        lastScrollRangeY = scrollRangeY;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // With no listener set, over-scrolls behave as in a plain ListView.
        if (customScrollerListener != null) {
            customScrollerListener.onOverScroll(this, scrollY, clampedY, lastDeltaY, lastScrollRangeY);
        }
    }
}
