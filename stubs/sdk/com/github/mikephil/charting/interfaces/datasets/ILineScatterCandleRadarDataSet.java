// Stand-in for MPAndroidChart's ILineScatterCandleRadarDataSet (com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A data set whose highlight is drawn as crossing lines.
 */
public interface ILineScatterCandleRadarDataSet<T extends Entry> extends IDataSet<T> {

    int getHighLightColor();

    boolean isVerticalHighlightIndicatorEnabled();

    boolean isHorizontalHighlightIndicatorEnabled();

    float getHighlightLineWidth();
}
