// Stand-in for MPAndroidChart's ChartInterface (com.github.mikephil.charting.interfaces.dataprovider.ChartInterface),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ChartData;

/**
 * What renderers read from any chart.
 */
public interface ChartInterface {

    float getXChartMin();

    float getXChartMax();

    float getYChartMin();

    float getYChartMax();

    int getXValCount();

    ChartData getData();
}
