// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data.BarEntry), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

/**
 * One bar: its height at an x index.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

}
