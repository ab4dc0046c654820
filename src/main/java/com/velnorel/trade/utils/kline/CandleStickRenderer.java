/*
 * Draws candlestick data sets and the highlight lines for a selected candle. drawDataSet walks the
 * visible entries and builds shadow, body or tick coordinates in value space. It converts them to
 * pixels with the data set's Transformer and draws them with the shared mRenderPaint. Colors come
 * from the data set's increasing, decreasing, neutral or shadow color, and fall back to the
 * per-index color when one equals COLOR_NONE. The float array fields are reused for every candle
 * instead of being allocated per draw.
 */
package com.velnorel.trade.utils.kline;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * 对CandleStickChartRenderer代码的修改
 * <br>为了实现K线图选择时实际值的显示
 */
public class CandleStickRenderer extends CandleStickChartRenderer {
    /** color value that marks an unset color */
    private static final int COLOR_NONE = 1122867;

    /** buffer for drawing the shadow lines */
    private float[] linePoints = new float[8];
    /** rect buffer for drawing the bodies */
    private float[] bodyRect = new float[4];


    /**
     * Used only when candle bars are off, each as x0,y0,x1,y1: a vertical high-to-low line, a left
     * tick at the open price and a right tick at the close price.
     */
    private float[] highWick = new float[4];
    private float[] lowWick = new float[4];
    private float[] closeTick = new float[4];

    public CandleStickRenderer(CandleDataProvider chart, ChartAnimator animator,
                                 ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * For each highlight, looks up the entry at its x index in the named data set and draws the
     * highlight lines through that point. A highlight is skipped when its data set is missing, has
     * highlighting disabled, or has no entry exactly at that x index.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (int i = 0; i < indices.length; i++) {
            int xIndex = indices[i].getXIndex();

            ICandleDataSet set =  mChart.getCandleData().getDataSetByIndex(indices[i].getDataSetIndex());
            if (set == null || !set.isHighlightEnabled())
                continue;
            CandleEntry e = set.getEntryForXIndex(xIndex);
            if (e == null || e.getXIndex() != xIndex)
                continue;
            float low = e.getLow() *
                    this.mAnimator.getPhaseY();
            float high = e.getHigh() *
                    this.mAnimator.getPhaseY();
            float y = (e.getClose() * this.mAnimator.getPhaseY());
            float min = mChart.getYChartMin();
            float max = mChart.getYChartMax();

            // The point is converted to pixels in place, so the highlight lines cross at the
            // animated close price rather than at the high or the low.
            float[] p = new float[] {xIndex, y};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            drawHighlightLines(c, p, set);
        }
    }

    @Override
    protected void drawDataSet(Canvas c, ICandleDataSet dataSet) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        float barSpace = dataSet.getBarSpace();
        boolean showCandleBar = dataSet.getShowCandleBar();

        // Visible index range, clamped below at 0 and above at dataSet.getEntryCount().
        int minx = Math.max(mMinX, 0);
        // mMaxX is inclusive, hence the +1. For example, mMinX -2 and mMaxX 9 over 8 entries give
        // minx 0 and maxx 8.
        int maxx = Math.min(mMaxX + 1, dataSet.getEntryCount());

        // Set once for the whole set, so this is also the stroke width of every later line drawn
        // with this paint, including ticks and stroked bodies.
        mRenderPaint.setStrokeWidth(dataSet.getShadowWidth());

        // draw the candle bodies
        for (int j = minx, count = (int)Math.ceil(
                (maxx - minx) * phaseX + minx);
             j < count; j++) {

            // The loop stops at ceil((maxx - minx) * phaseX + minx), so an x animation reveals
            // candles from left to right. For example, minx 0, maxx 8 and phaseX 0.5 give count 4,
            // which draws entry positions 0 to 3.
            CandleEntry e = dataSet.getEntryForIndex(j);
            int xIndex = e.getXIndex();

            // j is a position in the entry list while xIndex is the chart x, so an entry whose x
            // lies outside [minx, maxx) is skipped even though its position is in range.
            if (xIndex < minx || xIndex >= maxx)
                continue;

            float open = e.getOpen();
            float close = e.getClose();
            float high = e.getHigh();
            float low = e.getLow();

            if (showCandleBar) {
                // draw the shadow
                linePoints[0] = xIndex;
                linePoints[2] = xIndex;
                linePoints[4] = xIndex;
                linePoints[6] = xIndex;

                // linePoints holds two segments, high to the body top and low to the body bottom,
                // so the shadow does not pass through the body. For a falling candle the body top
                // is the open; for a rising one it is the close.
                if (open > close) {
                    linePoints[1] = high * phaseY;
                    linePoints[3] = open * phaseY;
                    linePoints[5] = low * phaseY;
                    linePoints[7] = close * phaseY;

                } else if (open < close) {
                    linePoints[1] = high * phaseY;
                    linePoints[3] = close * phaseY;
                    linePoints[5] = low * phaseY;
                    linePoints[7] = open * phaseY;
                } else {
                    // With open equal to close both segments end at that price, so together they
                    // span high to low without a gap.
                    linePoints[1] = high * phaseY;
                    linePoints[3] = open * phaseY;
                    linePoints[5] = low * phaseY;
                    linePoints[7] = linePoints[3];
                }

                // Converts all four points in place; the drawing code after this works only in
                // pixels.
                trans.pointValuesToPixel(linePoints);

                if (dataSet.getShadowColorSameAsCandle()) {

                    // A color equal to COLOR_NONE falls back to the per-index color dataSet.getColor(j).
                    if (open > close)
                        mRenderPaint.setColor(dataSet.getDecreasingColor() == COLOR_NONE ?
                                dataSet.getColor(j) : dataSet.getDecreasingColor());
                    else if (open < close)
                        mRenderPaint.setColor(dataSet.getIncreasingColor() ==  COLOR_NONE ?
                                dataSet.getColor(j) : dataSet.getIncreasingColor());
                    else
                        mRenderPaint.setColor(dataSet.getNeutralColor() == COLOR_NONE ?
                                dataSet.getColor(j) : dataSet.getNeutralColor());
                } else
                    mRenderPaint.setColor(dataSet.getShadowColor()==(COLOR_NONE) ?
                            dataSet.getColor(j) : dataSet.getShadowColor());

                // Reset for every shadow because the previous candle's body step may have left a
                // fill style on the shared paint.
                mRenderPaint.setStyle(Paint.Style.STROKE);

                c.drawLines(linePoints, mRenderPaint);

                // draw the body
                bodyRect[0] = xIndex - 0.5f + barSpace;
                // The body spans xIndex ± (0.5 - barSpace), so barSpace 0.1 gives a body 0.8 x
                // units wide. Slots 1 and 3 hold close and open, not top and bottom, so each
                // branch below orders them itself.
                bodyRect[1] = close * phaseY;
                bodyRect[2] = (xIndex + 0.5f - barSpace);
                bodyRect[3] = open * phaseY;

                trans.pointValuesToPixel(bodyRect);

                if (open > close) {

                    if (dataSet.getDecreasingColor() == COLOR_NONE){
                        mRenderPaint.setColor(dataSet.getColor(j));
                    }
                    else {
                        mRenderPaint.setColor(dataSet.getDecreasingColor());
                    }

                    mRenderPaint.setStyle(dataSet.getDecreasingPaintStyle());

                    // A body less than 1 pixel tall is drawn 1 pixel tall, ending at the close, so
                    // a near-flat falling candle stays visible.
                    if (Math.abs(bodyRect[1] - bodyRect[3]) < 1)
                        c.drawRect(bodyRect[0], bodyRect[1] - 1, bodyRect[2], bodyRect[1], mRenderPaint);
                    else
                        c.drawRect(bodyRect[0], bodyRect[3], bodyRect[2], bodyRect[1], mRenderPaint);

                } else if (open < close) {

                    if (dataSet.getIncreasingColor() ==COLOR_NONE){
                        mRenderPaint.setColor(dataSet.getColor(j));
                    }else {
                        mRenderPaint.setColor(dataSet.getIncreasingColor());
                    }

                    mRenderPaint.setStyle(dataSet.getIncreasingPaintStyle());

                    // For a rising candle the close is the upper edge, and a body under 1 pixel
                    // tall extends 1 pixel down from the close.
                    if (Math.abs(bodyRect[1] - bodyRect[3]) < 1)
                        c.drawRect(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[1] + 1, mRenderPaint);
                    else
                        c.drawRect(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[3], mRenderPaint);

                } else {

                    if (dataSet.getNeutralColor() == COLOR_NONE){
                        mRenderPaint.setColor(dataSet.getColor(j));
                    }else{
                        mRenderPaint.setColor(dataSet.getNeutralColor());
                    }

                    // Equal open and close draw one horizontal line at that price across the body
                    // width; no paint style is set for it.
                    c.drawLine(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[3], mRenderPaint);
                }

            } else {

                // Without candle bars, each candle is drawn as three lines in a single color, in
                // the open-high-low-close bar style.
                highWick[0] = xIndex;
                highWick[1] = high * phaseY;
                highWick[2] = xIndex;
                highWick[3] = low * phaseY;

                lowWick[0] = xIndex - 0.5f + barSpace;
                lowWick[1] = open * phaseY;
                lowWick[2] = xIndex;
                lowWick[3] = open * phaseY;

                closeTick[0] = xIndex + 0.5f - barSpace;
                closeTick[1] = close * phaseY;
                closeTick[2] = xIndex;
                closeTick[3] = close * phaseY;

                trans.pointValuesToPixel(highWick);
                trans.pointValuesToPixel(lowWick);
                trans.pointValuesToPixel(closeTick);

                int color;
                if (open > close) {
                    color = dataSet.getDecreasingColor() == COLOR_NONE ?
                            dataSet.getColor(j) : dataSet.getDecreasingColor();
                }
                else if (open < close) {
                    color = dataSet.getIncreasingColor() == COLOR_NONE ?
                            dataSet.getColor(j) : dataSet.getIncreasingColor();
                } else {
                    color = dataSet.getNeutralColor() == COLOR_NONE ?
                            dataSet.getColor(j) : dataSet.getNeutralColor();
                }
                // The three lines use the stroke width set before the loop and whatever style the
                // paint already carries.
                mRenderPaint.setColor(color);

                c.drawLine(highWick[0], highWick[1], highWick[2], highWick[3], mRenderPaint);
                c.drawLine(lowWick[0], lowWick[1], lowWick[2], lowWick[3], mRenderPaint);
                c.drawLine(closeTick[0], closeTick[1], closeTick[2], closeTick[3], mRenderPaint);
            }
        }
    }


}
