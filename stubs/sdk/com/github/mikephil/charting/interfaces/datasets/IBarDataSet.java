// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting.interfaces.datasets.IBarDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A bar series.
 */
public interface IBarDataSet extends IDataSet<BarEntry> {

    /**
     * The gap on both sides of a bar, as a fraction of one x step.
     */
    float getBarSpace();

    int getHighLightColor();

    int getHighLightAlpha();
}
