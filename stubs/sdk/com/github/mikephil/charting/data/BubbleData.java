// Stand-in for MPAndroidChart's BubbleData (com.github.mikephil.charting.data.BubbleData), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

/**
 * The data of a bubble chart.
 */
public class BubbleData extends ChartData<IBubbleDataSet> {

    public BubbleData(List<String> xVals, List<IBubbleDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
