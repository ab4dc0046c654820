// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener.OnChartValueSelectedListener), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when a touch selects a value or clears the selection.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
