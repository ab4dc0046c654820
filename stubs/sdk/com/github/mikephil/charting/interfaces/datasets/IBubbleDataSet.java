// Stand-in for MPAndroidChart's IBubbleDataSet (com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BubbleEntry;

/**
 * A bubble series, each entry drawn as a circle whose radius (in dp) is its size.
 */
public interface IBubbleDataSet extends IDataSet<BubbleEntry> {

    int getHighLightColor();
}
