// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting.interfaces.datasets.ILineDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A line series.
 */
public interface ILineDataSet extends ILineScatterCandleRadarDataSet<Entry> {

    float getLineWidth();

    int getFillColor();

    int getFillAlpha();

    boolean isDrawFilledEnabled();

    float getCircleRadius();

    int getCircleColor(int index);

    int getCircleHoleColor();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawCubicEnabled();

    float getCubicIntensity();
}
