/*
 * Adapter that a web view or list calls on overscroll; it relays all five arguments unchanged to
 * ConfictScrollView.onChildOverScroll, where the clamp flag arrives as clampedY.
 */
package com.velnorel.base.widget.conflict;

import android.view.View;

/**
 * Sends Over Scroll events to nested ConficScrollView
 * 
 */
public class OverScrollForwarder implements OnOverScrollListener {

    private ConfictScrollView scrollView;

    public OverScrollForwarder(ConfictScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onOverScroll(View sender, int scrollX, boolean clampedX, int deltaY, int scrollRangeY) {
        scrollView.onChildOverScroll(sender, scrollX, clampedX, deltaY, scrollRangeY);
    }

}
