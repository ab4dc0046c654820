// Stand-in for MPAndroidChart's ICandleDataSet (com.github.mikephil.charting.interfaces.datasets.ICandleDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Paint;

import com.github.mikephil.charting.data.CandleEntry;

/**
 * A candle series. Colours equal to ColorTemplate.COLOR_NONE are unset.
 */
public interface ICandleDataSet extends ILineScatterCandleRadarDataSet<CandleEntry> {

    float getBarSpace();

    float getShadowWidth();

    boolean getShowCandleBar();

    int getIncreasingColor();

    int getDecreasingColor();

    int getNeutralColor();

    Paint.Style getIncreasingPaintStyle();

    Paint.Style getDecreasingPaintStyle();

    int getShadowColor();

    boolean getShadowColorSameAsCandle();
}
