// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleDataSet (com.github.mikephil.charting.data.BarLineScatterCandleBubbleDataSet), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Adds the highlight colour.
 */
public abstract class BarLineScatterCandleBubbleDataSet<T extends Entry> extends DataSet<T> {

    protected int mHighLightColor = Color.rgb(255, 187, 115);

    public BarLineScatterCandleBubbleDataSet(List<T> yVals, String label) {
        super(yVals, label);
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }
}
