// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts.BarLineChartBase), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Base of the charts with an x axis and two y axes: ranges, offsets, zoom and scroll, touch
 * selection and the drawing order of grid, data, highlights, axes and limit lines.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {

    protected int mMaxVisibleCount;
    protected boolean mAutoScaleMinMaxEnabled;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled;
    protected boolean mDragEnabled;
    protected boolean mScaleXEnabled;
    protected boolean mScaleYEnabled;
    protected boolean mHighlightPerDragEnabled;
    protected boolean mDragDecelerationEnabled;
    protected boolean mDrawGridBackground;
    protected Paint mGridBackgroundPaint;

    protected boolean mCustomViewPortEnabled;
    private float mCustomOffsetLeft, mCustomOffsetTop, mCustomOffsetRight, mCustomOffsetBottom;

    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mMaxVisibleCount = 100;
        mAutoScaleMinMaxEnabled = false;
        mPinchZoomEnabled = false;
        mDoubleTapToZoomEnabled = true;
        mDragEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mHighlightPerDragEnabled = true;
        mDragDecelerationEnabled = true;
        mDrawGridBackground = true;
        mCustomViewPortEnabled = false;

        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

        mChartTouchListener = new BarLineChartTouchListener(this);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mXAxisRenderer.computeAxis(mData.getXVals());
        if (mRenderer != null) {
            mRenderer.initBuffers();
        }
        calculateOffsets();
    }

    /**
     * The x range: one step per x label, from 0 to the last index.
     */
    protected void calcXRange() {
        mXChartMin = 0f;
        mXChartMax = Math.max(mData.getXValCount() - 1, 0);
        mDeltaX = Math.max(Math.abs(mXChartMax - mXChartMin), 1f);
    }

    @Override
    protected void calcMinMax() {
        calcXRange();
        if (mAutoScaleMinMaxEnabled) {
            prepareValuePxMatrix();
            mData.calcMinMax(getLowestVisibleXIndex(), getHighestVisibleXIndex());
        }
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    @Override
    protected void calculateOffsets() {
        if (mCustomViewPortEnabled) {
            mViewPortHandler.restrainViewPort(mCustomOffsetLeft, mCustomOffsetTop, mCustomOffsetRight,
                    mCustomOffsetBottom);
        } else {
            // Unlike the MPAndroidChart class, whose calculateOffsets also reserves room for the
            // legend, this stub sizes the offsets only from the y axis label widths, the x axis
            // label height and the extra offsets, so a legend gets no space of its own here.
            float minOffset = Utils.convertDpToPixel(10f);
            Paint labelPaint = mAxisRendererLeft.getPaintAxisLabels();
            float left = mAxisLeft.needsOffset() ? mAxisLeft.getRequiredWidthSpace(labelPaint) : 0f;
            float right = mAxisRight.needsOffset() ? mAxisRight.getRequiredWidthSpace(labelPaint) : 0f;
            float top = 0f;
            float bottom = 0f;
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                float labelSpace = mXAxis.mLabelHeight + mXAxis.getYOffset();
                XAxis.XAxisPosition pos = mXAxis.getPosition();
                if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    bottom += labelSpace;
                }
                if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    top += labelSpace;
                }
            }
            mViewPortHandler.restrainViewPort(
                    Math.max(minOffset, left + mExtraLeftOffset),
                    Math.max(minOffset, top + mExtraTopOffset),
                    Math.max(minOffset, right + mExtraRightOffset),
                    Math.max(minOffset, bottom + mExtraBottomOffset));
        }
        prepareValuePxMatrix();
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }

        if (mAutoScaleMinMaxEnabled) {
            calcMinMax();
            mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
            mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        }
        prepareValuePxMatrix();
        mXAxisRenderer.calcModulus();
        mXAxisRenderer.calcXBounds(this, mXAxis.mAxisLabelModulus);
        if (mRenderer != null) {
            mRenderer.calcXBounds(this, 1);
        }

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        int clipSave = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            if (valuesToHighlight()) {
                mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            }
            mRenderer.drawExtras(canvas);
        }
        canvas.restoreToCount(clipSave);

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);

        mXAxisRenderer.renderLimitLines(canvas);
        mAxisRendererLeft.renderLimitLines(canvas);
        mAxisRendererRight.renderLimitLines(canvas);

        if (mRenderer != null) {
            mRenderer.drawValues(canvas);
        }

        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);

        // Unlike MPAndroidChart, whose onDraw also draws marker views for highlighted entries,
        // this stub draws no markers; it finishes with the legend and the description.
        drawLegend(canvas);
        drawDescription(canvas);
    }

    @Override
    public void computeScroll() {
        if (mChartTouchListener instanceof BarLineChartTouchListener) {
            ((BarLineChartTouchListener) mChartTouchListener).computeScroll();
        }
    }

    // ---- values and pixels ----

    /** the x value under the given pixel column */
    private float xValueAt(float px) {
        float[] pts = new float[]{px, 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        return pts[0];
    }

    @Override
    public int getLowestVisibleXIndex() {
        if (mData == null || !mViewPortHandler.hasChartDimens() || mViewPortHandler.contentWidth() <= 0f) {
            return 0;
        }
        float x = xValueAt(mViewPortHandler.contentLeft());
        return x <= 0f ? 0 : Math.min((int) Math.ceil(x - 0.001f), Math.max(mData.getXValCount() - 1, 0));
    }

    @Override
    public int getHighestVisibleXIndex() {
        int last = mData == null ? 0 : Math.max(mData.getXValCount() - 1, 0);
        if (mData == null || !mViewPortHandler.hasChartDimens() || mViewPortHandler.contentWidth() <= 0f) {
            return last;
        }
        float x = xValueAt(mViewPortHandler.contentRight());
        return Math.max(0, Math.min((int) Math.floor(x + 0.001f), last));
    }

    /**
     * The highlight for a touch at the given pixel: the x index under it, and of the visible,
     * highlight-enabled data sets with an entry at that index the one whose entry is closest in y.
     * Null if there is none.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getXValCount() == 0) {
            return null;
        }
        float xVal = xValueAt(x);
        if (xVal < -0.5f || xVal > mData.getXValCount() - 0.5f) {
            return null;
        }
        int xIndex = Math.max(0, Math.min(Math.round(xVal), mData.getXValCount() - 1));
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled() || !set.isVisible()) {
                continue;
            }
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null || e.getXIndex() != xIndex) {
                continue;
            }
            float py = getTransformer(set.getAxisDependency()).getPixelY(e.getVal());
            float distance = Math.abs(py - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    /**
     * The entry a touch at the given pixel selects, or null.
     */
    public Entry getEntryByTouchPoint(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        return h == null ? null : mData.getEntryForHighlight(h);
    }

    /**
     * The pixel position of an entry against the given axis.
     */
    public PointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) {
            return null;
        }
        float[] pts = new float[]{e.getXIndex(), e.getVal()};
        getTransformer(axis).pointValuesToPixel(pts);
        return new PointF(pts[0], pts[1]);
    }

    // ---- zoom and scroll ----

    /**
     * Multiplies the zoom by the given factors around the pixel (x, y).
     */
    public void zoom(final float scaleX, final float scaleY, final float x, final float y) {
        addViewportJob(new Runnable() {
            @Override
            public void run() {
                mViewPortHandler.zoom(scaleX, scaleY, x, y);
                invalidate();
            }
        });
    }

    /**
     * Scrolls so that the given x index is at the left edge of the content, as far as the data
     * reaches.
     */
    public void moveViewToX(final float xIndex) {
        addViewportJob(new Runnable() {
            @Override
            public void run() {
                float width = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
                mViewPortHandler.setTransX(-(xIndex - mXChartMin) / mDeltaX * width);
                invalidate();
            }
        });
    }

    /** the current zoom along x (1 when fully zoomed out) */
    @Override
    public float getScaleX() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    /**
     * Sets the space between the view's edges and the content in pixels, instead of computing it.
     */
    public void setViewPortOffsets(final float left, final float top, final float right, final float bottom) {
        mCustomViewPortEnabled = true;
        mCustomOffsetLeft = left;
        mCustomOffsetTop = top;
        mCustomOffsetRight = right;
        mCustomOffsetBottom = bottom;
        if (mViewPortHandler.hasChartDimens()) {
            calculateOffsets();
        }
        invalidate();
    }

    // ---- settings ----

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    // ---- parts ----

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    @Override
    public float getYChartMin() {
        return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    @Override
    public float getYChartMax() {
        return Math.max(mAxisLeft.mAxisMaximum, mAxisRight.mAxisMaximum);
    }

}
