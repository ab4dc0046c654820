/*
 * Line chart whose x axis is drawn by XAxisValueRenderer in place of the default renderer, so grid
 * lines and labels can be limited to chosen x indices. Callers pass those indices through
 * setXAxisValue, which forwards them to the renderer installed by the three-argument constructor.
 */
package com.velnorel.trade.utils.kline;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

public class AdapterXAxisLineChart extends LineChart {
    public AdapterXAxisLineChart(Context context) {
        this(context, null);
    }

    public AdapterXAxisLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdapterXAxisLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setXAxisValue casts mXAxisRenderer back to XAxisValueRenderer, so mXAxisRenderer must keep this renderer.
        mXAxisRenderer = new XAxisValueRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    }

    public void setXAxisValue(List<Integer> values) {
        ((XAxisValueRenderer) mXAxisRenderer).setXValues(values);
    }

}
