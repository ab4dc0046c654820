// Stand-in for MPAndroidChart's LineDataProvider (com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/**
 * A chart that holds line data.
 */
public interface LineDataProvider extends BarLineScatterCandleBubbleDataProvider {

    LineData getLineData();
}
