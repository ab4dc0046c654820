// Stand-in for MPAndroidChart's ScatterData (com.github.mikephil.charting.data.ScatterData), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

/**
 * The data of a scatter chart.
 */
public class ScatterData extends ChartData<IScatterDataSet> {

    public ScatterData(List<String> xVals, List<IScatterDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
