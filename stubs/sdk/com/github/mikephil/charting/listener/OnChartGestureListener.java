// Stand-in for MPAndroidChart's OnChartGestureListener (com.github.mikephil.charting.listener.OnChartGestureListener), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * Told about the gestures a chart recognises.
 */
public interface OnChartGestureListener {

    /** a touch went down */
    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** the touch was lifted or cancelled */
    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** the chart was zoomed by these factors */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** the chart was scrolled by these pixels */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
