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
        // setXAxisValue casts s back to XAxisValueRenderer, so s must keep this renderer.
        s = new XAxisValueRenderer(J, B, q);
    }

    /**
     * An empty list keeps the previously set values.
     */
    public void setXAxisValue(List<Integer> values) {
        ((XAxisValueRenderer) s).setXValues(values);
    }

}
