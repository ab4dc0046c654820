// Stand-in for MPAndroidChart's IScatterDataSet (com.github.mikephil.charting.interfaces.datasets.IScatterDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A scatter series, each entry drawn as a square.
 */
public interface IScatterDataSet extends ILineScatterCandleRadarDataSet<Entry> {

    float getScatterShapeSize();
}
