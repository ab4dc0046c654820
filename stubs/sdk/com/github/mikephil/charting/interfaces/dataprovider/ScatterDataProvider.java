// Stand-in for MPAndroidChart's ScatterDataProvider (com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ScatterData;

/**
 * A chart that holds scatter data.
 */
public interface ScatterDataProvider extends BarLineScatterCandleBubbleDataProvider {

    ScatterData getScatterData();
}
