// Stand-in for MPAndroidChart's IPieDataSet (com.github.mikephil.charting.interfaces.datasets.IPieDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A pie series: one slice per entry.
 */
public interface IPieDataSet extends IDataSet<Entry> {

    /**
     * The gap between slices, in pixels.
     */
    float getSliceSpace();

    /**
     * How far a highlighted slice moves out, in pixels.
     */
    float getSelectionShift();
}
