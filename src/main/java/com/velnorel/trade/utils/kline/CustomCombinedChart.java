/*
 * Combined chart that replaces its renderer with CombinedRenderer on every setData and lets
 * callers switch off scroll computation. While autoScroll is false, computeScroll skips the
 * superclass step entirely.
 */
package com.velnorel.trade.utils.kline;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;

public class CustomCombinedChart extends CombinedChart {

    private boolean autoScroll = true;

    public CustomCombinedChart(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public CustomCombinedChart(Context context) {
        this(context, null);
    }

    public CustomCombinedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setData(CombinedData data) {
        super.setData(data);
        // This must follow super.setData, so that the renderer list is built from the new data.
        // initBuffers then prepares the new renderer before drawing.
        mRenderer = new CombinedRenderer(this, mAnimator, mViewPortHandler) ;
        mRenderer.initBuffers();
    }

    @Override
    public void computeScroll() {
        if (autoScroll)
            super.computeScroll();
    }
}
