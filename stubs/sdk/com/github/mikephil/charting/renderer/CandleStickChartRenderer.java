// Stand-in for MPAndroidChart's CandleStickChartRenderer (com.github.mikephil.charting.renderer.CandleStickChartRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws candle data sets: for each entry the shadow from low to high and the body from open to
 * close, coloured by rise, fall or no change.
 */
public class CandleStickChartRenderer extends LineScatterCandleRadarRenderer {

    protected CandleDataProvider mChart;

    private float[] mShadowBuffer = new float[8];
    private float[] mBodyBuffer = new float[4];

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator,
                                    ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void initBuffers() {
        mShadowBuffer = new float[8];
        mBodyBuffer = new float[4];
    }

    @Override
    public void drawData(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) {
            return;
        }
        for (ICandleDataSet set : candleData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    private static int pick(int color, int fallback) {
        return color == ColorTemplate.COLOR_NONE ? fallback : color;
    }

    protected void drawDataSet(Canvas c, ICandleDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        float barSpace = dataSet.getBarSpace();
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());

        mRenderPaint.setStrokeWidth(dataSet.getShadowWidth());

        for (int j = 0; j < count; j++) {
            CandleEntry e = dataSet.getEntryForIndex(j);
            int xIndex = e.getXIndex();
            if (xIndex < mMinX || xIndex > mMaxX) {
                continue;
            }
            float open = e.getOpen();
            float close = e.getClose();
            int own = dataSet.getColor(j);
            int color;
            Paint.Style style;
            if (open > close) {
                color = pick(dataSet.getDecreasingColor(), own);
                style = dataSet.getDecreasingPaintStyle();
            } else if (open < close) {
                color = pick(dataSet.getIncreasingColor(), own);
                style = dataSet.getIncreasingPaintStyle();
            } else {
                color = pick(dataSet.getNeutralColor(), own);
                style = Paint.Style.STROKE;
            }

            // shadow: high down to the body top, low up to the body bottom
            mShadowBuffer[0] = xIndex;
            mShadowBuffer[1] = e.getHigh() * phaseY;
            mShadowBuffer[2] = xIndex;
            mShadowBuffer[3] = Math.max(open, close) * phaseY;
            mShadowBuffer[4] = xIndex;
            mShadowBuffer[5] = e.getLow() * phaseY;
            mShadowBuffer[6] = xIndex;
            mShadowBuffer[7] = Math.min(open, close) * phaseY;
            trans.pointValuesToPixel(mShadowBuffer);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(dataSet.getShadowColorSameAsCandle()
                    ? color : pick(dataSet.getShadowColor(), own));
            c.drawLines(mShadowBuffer, mRenderPaint);

            // With the candle bar off, only the shadow line is drawn, unlike MPAndroidChart, which
            // then draws the high-to-low line with a tick to the left at the open value and one to
            // the right at the close value.
            if (!dataSet.getShowCandleBar()) {
                continue;
            }
            mBodyBuffer[0] = xIndex - 0.5f + barSpace;
            mBodyBuffer[1] = close * phaseY;
            mBodyBuffer[2] = xIndex + 0.5f - barSpace;
            mBodyBuffer[3] = open * phaseY;
            trans.pointValuesToPixel(mBodyBuffer);
            mRenderPaint.setColor(color);
            mRenderPaint.setStyle(style);
            float top = Math.min(mBodyBuffer[1], mBodyBuffer[3]);
            float bottom = Math.max(mBodyBuffer[1], mBodyBuffer[3]);
            if (open == close) {
                c.drawLine(mBodyBuffer[0], top, mBodyBuffer[2], top, mRenderPaint);
            } else {
                c.drawRect(mBodyBuffer[0], top, mBodyBuffer[2], bottom, mRenderPaint);
            }
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawValues(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null
                || candleData.getYValCount() >= mChart.getMaxVisibleCount() * mViewPortHandler.getScaleX()) {
            return;
        }
        List<ICandleDataSet> sets = candleData.getDataSets();
        float offset = Utils.convertDpToPixel(5f);
        for (int i = 0; i < sets.size(); i++) {
            ICandleDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible()) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                CandleEntry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getHigh() * mAnimator.getPhaseY());
                if (mViewPortHandler.isInBoundsX(x)) {
                    drawValue(c, set.getValueFormatter(), e.getHigh(), e, i, x, y - offset);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // candles have nothing drawn on top of them
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) {
            return;
        }
        for (Highlight h : indices) {
            IDataSet<?> found = (IDataSet<?>) mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            if (!(found instanceof ICandleDataSet) || candleData.getIndexOfDataSet(found) < 0) {
                continue;
            }
            ICandleDataSet set = (ICandleDataSet) found;
            if (!set.isHighlightEnabled()) {
                continue;
            }
            CandleEntry e = set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex()) {
                continue;
            }
            // The highlight lines cross at the close value, unlike MPAndroidChart, which places
            // them halfway between the low and the high.
            float[] pts = new float[]{h.getXIndex(), e.getClose() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            drawHighlightLines(c, pts, set);
        }
    }
}
