// Stand-in for MPAndroidChart's BarChartRenderer (com.github.mikephil.charting.renderer.BarChartRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws bar data sets: one bar per entry from 0 to its value, the data sets of one x index side
 * by side, each bar coloured by its position in the colour list.
 */
public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;

    /** the bar rectangle in values, then pixels, reused between frames */
    private float[] mBarBuffer = new float[4];
    private RectF mBarRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void initBuffers() {
        mBarBuffer = new float[4];
    }

    /**
     * Sets mBarRect to the pixel rectangle of one bar.
     */
    protected void prepareBar(IBarDataSet set, int setIndex, int setCount, float xIndex, float value) {
        float space = set.getBarSpace() / 2f;
        float width = (1f - 2f * space) / setCount;
        float left = xIndex - 0.5f + space + width * setIndex;
        mBarBuffer[0] = left;
        mBarBuffer[1] = Math.max(value, 0f) * mAnimator.getPhaseY();
        mBarBuffer[2] = left + width;
        mBarBuffer[3] = Math.min(value, 0f) * mAnimator.getPhaseY();
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        trans.pointValuesToPixel(mBarBuffer);
        mBarRect.set(mBarBuffer[0], mBarBuffer[1], mBarBuffer[2], mBarBuffer[3]);
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        List<IBarDataSet> sets = barData.getDataSets();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            for (int j = 0; j < count; j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                // Only the entry's single value is drawn, so a stacked entry comes out as one
                // plain bar, unlike MPAndroidChart, which draws one coloured segment per stack
                // value; no grey bar shadow is drawn behind the bars either, even where the chart
                // turns bar shadows on.
                prepareBar(set, i, sets.size(), e.getXIndex(), e.getVal());
                if (!mViewPortHandler.isInBoundsLeft(mBarRect.right)
                        || !mViewPortHandler.isInBoundsRight(mBarRect.left)) {
                    continue;
                }
                mRenderPaint.setColor(set.getColor(j));
                c.drawRect(mBarRect, mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null
                || barData.getYValCount() >= mChart.getMaxVisibleCount() * mViewPortHandler.getScaleX()) {
            return;
        }
        List<IBarDataSet> sets = barData.getDataSets();
        float offset = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible()) {
                continue;
            }
            applyValueTextStyle(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                prepareBar(set, i, sets.size(), e.getXIndex(), e.getVal());
                float x = mBarRect.centerX();
                if (mViewPortHandler.isInBoundsX(x)) {
                    // Values always sit above a positive bar and below a negative one, unlike
                    // MPAndroidChart, which puts them inside the bar when the chart turns drawing
                    // values above bars off.
                    float y = e.getVal() >= 0 ? mBarRect.top - offset : mBarRect.bottom + offset + mValuePaint.getTextSize();
                    drawValue(c, set.getValueFormatter(), e.getVal(), e, i, x, y);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // bars have nothing drawn on top of them
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        for (Highlight h : indices) {
            IDataSet<?> found = (IDataSet<?>) mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            int setIndex = barData.getIndexOfDataSet(found);
            if (!(found instanceof IBarDataSet) || setIndex < 0) {
                continue;
            }
            IBarDataSet set = (IBarDataSet) found;
            if (!set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex()) {
                continue;
            }
            prepareBar(set, setIndex, barData.getDataSetCount(), e.getXIndex(), e.getVal());
            mHighlightPaint.setStyle(Paint.Style.FILL);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(mBarRect, mHighlightPaint);
            mHighlightPaint.setStyle(Paint.Style.STROKE);
            mHighlightPaint.setAlpha(255);
        }
    }
}
