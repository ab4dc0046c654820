// Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting.data.CandleEntry), written
// from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

/**
 * One candle: high, low, open and close at an x index. Its plain value is the middle of high and
 * low.
 */
public class CandleEntry extends Entry {

    private float mShadowHigh = 0f;
    private float mShadowLow = 0f;
    private float mClose = 0f;
    private float mOpen = 0f;

    public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
        super((shadowH + shadowL) / 2f, xIndex);
        this.mShadowHigh = shadowH;
        this.mShadowLow = shadowL;
        this.mOpen = open;
        this.mClose = close;
    }

    public float getHigh() {
        return mShadowHigh;
    }

    public float getLow() {
        return mShadowLow;
    }

    public float getClose() {
        return mClose;
    }

    public float getOpen() {
        return mOpen;
    }

}
