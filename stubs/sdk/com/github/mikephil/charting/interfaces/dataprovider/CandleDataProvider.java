// Stand-in for MPAndroidChart's CandleDataProvider (com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.CandleData;

/**
 * A chart that holds candle data.
 */
public interface CandleDataProvider extends BarLineScatterCandleBubbleDataProvider {

    CandleData getCandleData();
}
