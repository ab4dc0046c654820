package com.velnorel.base.ui.swipeback;

import android.view.MotionEvent;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.common.utils.DensityUtils;

/**
 * Base of the pushed screens: a swipe to the right that starts at the left edge closes the
 * screen, unless isSwipeBackEnabled() says no.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    private static final int EDGE_DP = 24;

    private float downX;
    private float downY;
    private boolean trackingSwipe;

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    trackingSwipe = downX <= DensityUtils.dpToPx(this, EDGE_DP);
                    break;
                case MotionEvent.ACTION_UP:
                    if (trackingSwipe) {
                        trackingSwipe = false;
                        float dx = ev.getX() - downX;
                        float dy = Math.abs(ev.getY() - downY);
                        // A third of the width, and more across than down.
                        if (dx > getWindow().getDecorView().getWidth() / 3f && dy < dx / 2) {
                            finish();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    trackingSwipe = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
