/*
 * WebView that reports each vertical over-scroll to an optional listener with more detail than
 * onOverScrolled alone provides. overScrollBy records the attempted deltaY and scroll range, then
 * calls super, which calls onOverScrolled during the same step. onOverScrolled forwards those
 * saved values together with scrollY and clampedY.
 */
package com.velnorel.base.widget.conflict;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical over-scrolls to an OnOverScrollListener (ConfictScrollView's
 * forwarder): the scroll position, whether it was clamped at an edge, the attempted delta and the
 * scroll range.
 */
public class OnOverScrollWebView extends WebView {

    private OnOverScrollListener customScrollerListener;
    /**
     * Set in overScrollBy and consumed in onOverScrolled, so it always describes the step in
     * progress.
     */
    private int lastDeltaY;
    private int lastScrollRangeY;

    public OnOverScrollWebView(Context context) {
        super(context);
    }

    public OnOverScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnOverScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomScrollerListener(OnOverScrollListener customScrollerListener) {
        this.customScrollerListener = customScrollerListener;
    }

    /**
     * Largest scrollY the page can reach.
     */
    public int getMaxScrollY() {
        // This is the range minus the visible extent. For example, a 3000px page in an 800px view
        // gives 2200, and a page shorter than the view gives 0 rather than a negative number.
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // These values are stored before calling super, because super triggers onOverScrolled,
        // which needs them.
        lastDeltaY = deltaY;
        lastScrollRangeY = scrollRangeY;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // When no listener is set, the view scrolls like a plain WebView.
        if (customScrollerListener != null) {
            customScrollerListener.onOverScroll(this, scrollY, clampedY, lastDeltaY, lastScrollRangeY);
        }
    }
}
