// Stand-in for MPAndroidChart's Renderer (com.github.mikephil.charting.renderer.Renderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base of all renderers: the view port and the range of x indices [mMinX, mMaxX] to draw.
 */
public abstract class Renderer {

    protected ViewPortHandler mViewPortHandler;

    /** first x index to draw */
    protected int mMinX = 0;

    /** last x index to draw (inclusive) */
    protected int mMaxX = 0;

    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets [mMinX, mMaxX] to the visible x indices widened by one step on each side, aligned to
     * multiples of the modulus and kept within the chart's x values.
     */
    public void calcXBounds(BarLineScatterCandleBubbleDataProvider chart, int xAxisModulus) {
        if (chart.getXValCount() == 0) {
            mMinX = 0;
            mMaxX = -1;
            return;
        }
        int mod = Math.max(1, xAxisModulus);
        int low = chart.getLowestVisibleXIndex();
        int high = chart.getHighestVisibleXIndex();
        int last = chart.getXValCount() - 1;
        mMinX = Math.max((low / mod - 1) * mod, 0);
        mMaxX = Math.min((high / mod + 1) * mod, last);
        if (mMaxX < mMinX) {
            mMaxX = mMinX;
        }
    }
}
