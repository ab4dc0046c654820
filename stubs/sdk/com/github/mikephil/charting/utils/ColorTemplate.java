// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils.ColorTemplate),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.utils;

/**
 * Colour constants of the charts.
 */
public class ColorTemplate {

    /**
     * Marks a colour that was never set; the app's candle renderer tests against this value
     * (1122867) and then falls back to the data set's own colour.
     */
    public static final int COLOR_NONE = 0x00112233;
}
