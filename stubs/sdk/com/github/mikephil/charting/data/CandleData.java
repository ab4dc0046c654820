// Stand-in for MPAndroidChart's CandleData (com.github.mikephil.charting.data.CandleData), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/**
 * The data of a candle chart.
 */
public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData(List<String> xVals) {
        super(xVals);
    }

    public CandleData(List<String> xVals, List<ICandleDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public CandleData(List<String> xVals, ICandleDataSet dataSet) {
        super(xVals, toList(dataSet));
    }
}
