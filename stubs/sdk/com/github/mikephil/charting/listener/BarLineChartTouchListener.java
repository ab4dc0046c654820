// Stand-in for MPAndroidChart's BarLineChartTouchListener
// (com.github.mikephil.charting.listener.BarLineChartTouchListener), written from the app's callers;
// MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Touch handling of the charts with axes: a drag scrolls a zoomed chart, or moves the selection
 * when the chart cannot scroll (fully zoomed out, or dragging disabled); two fingers zoom; a tap
 * selects the nearest value; a long press, a double tap and a fling are reported. A fling keeps a
 * scrolled chart moving for a while (see computeScroll).
 */
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<?>> {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HIGHLIGHT_DRAG = 2;
    private static final int ZOOM = 3;

    private int mTouchMode = NONE;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mLastX;
    private float mLastY;
    private float mLastSpacingX;
    private float mLastSpacingY;
    private float mLastSpacing;
    private final float mDragTrigger;
    private final float mMinimumFlingVelocity;

    private VelocityTracker mVelocityTracker;
    private MotionEvent mDecelerationEvent;
    private long mDecelerationLastTime = 0;
    private float mDecelerationVelocityX = 0f;

    public BarLineChartTouchListener(BarLineChartBase<?> chart) {
        super(chart);
        ViewConfiguration config = ViewConfiguration.get(chart.getContext());
        // The drag threshold here is the larger of the system touch slop and 3 dp, whereas
        // MPAndroidChart uses 3 dp alone, so a drag starts later in this stub on devices whose
        // slop is wider.
        mDragTrigger = Math.max(config.getScaledTouchSlop(), Utils.convertDpToPixel(3f));
        mMinimumFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        if (mTouchMode != ZOOM) {
            mGestureDetector.onTouchEvent(event);
        }

        ViewPortHandler vph = mChart.getViewPortHandler();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                stopDeceleration();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mLastX = mTouchStartX;
                mLastY = mTouchStartY;
                mTouchMode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2 && (mChart.isScaleXEnabled() || mChart.isScaleYEnabled())) {
                    mLastSpacingX = Math.abs(event.getX(0) - event.getX(1));
                    mLastSpacingY = Math.abs(event.getY(0) - event.getY(1));
                    mLastSpacing = spacing(event);
                    if (mLastSpacing > 10f) {
                        mTouchMode = ZOOM;
                        disallowParentIntercept(true);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == NONE
                        && distance(event.getX(), mTouchStartX, event.getY(), mTouchStartY) > mDragTrigger) {
                    if (mChart.isDragEnabled() && !vph.isFullyZoomedOut()) {
                        mTouchMode = DRAG;
                        mLastGesture = ChartGesture.DRAG;
                        mLastX = event.getX();
                        mLastY = event.getY();
                        disallowParentIntercept(true);
                    } else if (mChart.isHighlightPerDragEnabled()) {
                        mTouchMode = HIGHLIGHT_DRAG;
                        mLastGesture = ChartGesture.DRAG;
                    }
                }
                if (mTouchMode == DRAG) {
                    performDrag(event, event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                } else if (mTouchMode == HIGHLIGHT_DRAG) {
                    Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h != null && !h.equalTo(mLastHighlighted)) {
                        mLastHighlighted = h;
                        mChart.highlightValue(h, true);
                    }
                } else if (mTouchMode == ZOOM && event.getPointerCount() >= 2) {
                    performZoom(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (mTouchMode == ZOOM) {
                    // the remaining finger may go on dragging from where it is
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(remaining);
                    mLastY = event.getY(remaining);
                    mTouchStartX = mLastX;
                    mTouchStartY = mLastY;
                    mTouchMode = NONE;
                }
                break;

            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // A fling starts here only from horizontal velocity, unlike MPAndroidChart, which
                // also starts one from vertical velocity and keeps both components.
                if (mTouchMode == DRAG && mChart.isDragDecelerationEnabled()
                        && Math.abs(velocityX) > mMinimumFlingVelocity) {
                    mDecelerationEvent = MotionEvent.obtain(event);
                    mDecelerationLastTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
                    mDecelerationVelocityX = velocityX;
                    mChart.postInvalidateOnAnimation();
                }
                mTouchMode = NONE;
                disallowParentIntercept(false);
                releaseTracker();
                endAction(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                disallowParentIntercept(false);
                releaseTracker();
                endAction(event);
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mChart.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void performDrag(MotionEvent event, float dX, float dY) {
        mChart.getViewPortHandler().translate(dX, dY);
        mChart.invalidate();
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(event, dX, dY);
        }
    }

    /**
     * Zooms by the change of the distance between two fingers since the last move: both ways
     * with pinch zoom, otherwise along the direction the fingers are apart in.
     */
    private void performZoom(MotionEvent event) {
        float spacing = spacing(event);
        float spacingX = Math.abs(event.getX(0) - event.getX(1));
        float spacingY = Math.abs(event.getY(0) - event.getY(1));
        if (spacing <= 10f || mLastSpacing <= 0f) {
            return;
        }
        float scaleX = 1f;
        float scaleY = 1f;
        if (mChart.isPinchZoomEnabled()) {
            scaleX = spacing / mLastSpacing;
            scaleY = scaleX;
            mLastGesture = ChartGesture.PINCH_ZOOM;
        } else if (spacingX >= spacingY) {
            scaleX = mLastSpacingX > 0f ? spacingX / mLastSpacingX : 1f;
            mLastGesture = ChartGesture.X_ZOOM;
        } else {
            scaleY = mLastSpacingY > 0f ? spacingY / mLastSpacingY : 1f;
            mLastGesture = ChartGesture.Y_ZOOM;
        }
        if (!mChart.isScaleXEnabled()) {
            scaleX = 1f;
        }
        if (!mChart.isScaleYEnabled()) {
            scaleY = 1f;
        }
        mLastSpacing = spacing;
        mLastSpacingX = spacingX;
        mLastSpacingY = spacingY;
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        mChart.getViewPortHandler().zoom(scaleX, scaleY, midX, midY);
        mChart.invalidate();
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(event, scaleX, scaleY);
        }
    }

    public void stopDeceleration() {
        mDecelerationVelocityX = 0f;
        if (mDecelerationEvent != null) {
            mDecelerationEvent.recycle();
            mDecelerationEvent = null;
        }
    }

    /**
     * One step of the scroll that goes on after a fling; the chart calls this on every frame.
     */
    public void computeScroll() {
        if (mDecelerationVelocityX == 0f || mDecelerationEvent == null) {
            return;
        }
        long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        float seconds = (now - mDecelerationLastTime) / 1000f;
        mDecelerationLastTime = now;
        // This stub scrolls only along x and cuts the speed to 90% for each 1/60 s that has
        // passed. For example, after 1/30 s it keeps 0.81 of the speed, and it stops below 10
        // px/s. MPAndroidChart instead slows both axes by the chart's drag deceleration friction
        // coefficient, which is ignored here.
        mDecelerationVelocityX *= Math.pow(0.9f, Math.max(seconds * 60f, 1f));
        performDrag(mDecelerationEvent, mDecelerationVelocityX * seconds, 0f);
        if (Math.abs(mDecelerationVelocityX) >= 10f) {
            mChart.postInvalidateOnAnimation();
        } else {
            stopDeceleration();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (mChart.isHighlightPerTapEnabled()) {
            performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()));
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        if (mChart.isDoubleTapToZoomEnabled() && mChart.getData() != null && mChart.getData().getYValCount() > 0) {
            mChart.zoom(mChart.isScaleXEnabled() ? 1.4f : 1f, mChart.isScaleYEnabled() ? 1.4f : 1f,
                    e.getX(), e.getY());
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
