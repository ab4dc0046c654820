// Stand-in for MPAndroidChart's LineChartRenderer (com.github.mikephil.charting.renderer.LineChartRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws line data sets: the line, the filled area under it, circles at the points, values and the
 * highlight lines.
 */
public class LineChartRenderer extends LineScatterCandleRadarRenderer {

    protected LineDataProvider mChart;

    /** pixel positions of the points of one data set, reused between frames */
    protected float[] mPointBuffer = new float[0];

    private Path mLinePath = new Path();
    private Path mFillPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void initBuffers() {
        int max = 0;
        LineData lineData = mChart.getLineData();
        if (lineData != null) {
            for (ILineDataSet set : lineData.getDataSets()) {
                max = Math.max(max, set.getEntryCount());
            }
        }
        mPointBuffer = new float[max * 2];
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /**
     * Fills mPointBuffer with the pixel positions of the entries in [mMinX, mMaxX] and returns how
     * many points it holds.
     */
    protected int collectPoints(ILineDataSet dataSet) {
        if (mPointBuffer.length < dataSet.getEntryCount() * 2) {
            mPointBuffer = new float[dataSet.getEntryCount() * 2];
        }
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        int n = 0;
        for (int j = 0; j < count; j++) {
            Entry e = dataSet.getEntryForIndex(j);
            if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                continue;
            }
            mPointBuffer[n * 2] = trans.getPixelX(e.getXIndex());
            mPointBuffer[n * 2 + 1] = trans.getPixelY(e.getVal() * phaseY);
            n++;
        }
        return n;
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        int n = collectPoints(dataSet);
        if (n == 0) {
            return;
        }
        float[] p = mPointBuffer;

        mLinePath.reset();
        mLinePath.moveTo(p[0], p[1]);
        for (int i = 1; i < n; i++) {
            if (dataSet.isDrawCubicEnabled()) {
                // control points a share of the way towards the neighbouring points
                float intensity = dataSet.getCubicIntensity();
                float prevX = p[(i - 1) * 2];
                float prevY = p[(i - 1) * 2 + 1];
                float curX = p[i * 2];
                float curY = p[i * 2 + 1];
                float beforeX = i > 1 ? p[(i - 2) * 2] : prevX;
                float beforeY = i > 1 ? p[(i - 2) * 2 + 1] : prevY;
                float nextX = i + 1 < n ? p[(i + 1) * 2] : curX;
                float nextY = i + 1 < n ? p[(i + 1) * 2 + 1] : curY;
                mLinePath.cubicTo(prevX + (curX - beforeX) * intensity, prevY + (curY - beforeY) * intensity,
                        curX - (nextX - prevX) * intensity, curY - (nextY - prevY) * intensity, curX, curY);
            } else {
                mLinePath.lineTo(p[i * 2], p[i * 2 + 1]);
            }
        }

        if (dataSet.isDrawFilledEnabled() && n > 1) {
            // The fill is always closed down to the bottom of the content area in this stub, while
            // MPAndroidChart closes it at the y position the data set's fill formatter returns.
            float bottom = mViewPortHandler.contentBottom();
            mFillPath.reset();
            mFillPath.addPath(mLinePath);
            mFillPath.lineTo(p[(n - 1) * 2], bottom);
            mFillPath.lineTo(p[0], bottom);
            mFillPath.close();
            int color = dataSet.getFillColor();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.argb(dataSet.getFillAlpha(), Color.red(color), Color.green(color),
                    Color.blue(color)));
            c.drawPath(mFillPath, mRenderPaint);
        }

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setColor(dataSet.getColor());
        // Lines are always drawn solid in this stub, whereas MPAndroidChart applies the data set's
        // dash path effect here, so a dashed line set on a data set shows up solid.
        mRenderPaint.setPathEffect(null);
        c.drawPath(mLinePath, mRenderPaint);
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null
                || lineData.getYValCount() >= mChart.getMaxVisibleCount() * mViewPortHandler.getScaleX()) {
            return;
        }
        List<ILineDataSet> sets = lineData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float offset = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + Utils.convertDpToPixel(4f);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getVal() * mAnimator.getPhaseY());
                if (mViewPortHandler.isInBoundsX(x) && mViewPortHandler.isInBoundsY(y)) {
                    drawValue(c, set.getValueFormatter(), e.getVal(), e, i, x, y - offset);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float radius = set.getCircleRadius();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getVal() * mAnimator.getPhaseY());
                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(x, y, radius, mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(x, y, radius / 2f, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (Highlight h : indices) {
            IDataSet<?> found = (IDataSet<?>) mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            if (!(found instanceof ILineDataSet) || lineData.getIndexOfDataSet(found) < 0) {
                continue;
            }
            ILineDataSet set = (ILineDataSet) found;
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex()) {
                continue;
            }
            float[] pts = new float[]{h.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            drawHighlightLines(c, pts, set);
        }
    }
}
