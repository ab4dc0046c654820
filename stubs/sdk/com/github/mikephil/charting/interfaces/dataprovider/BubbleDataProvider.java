// Stand-in for MPAndroidChart's BubbleDataProvider (com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BubbleData;

/**
 * A chart that holds bubble data.
 */
public interface BubbleDataProvider extends BarLineScatterCandleBubbleDataProvider {

    BubbleData getBubbleData();
}
