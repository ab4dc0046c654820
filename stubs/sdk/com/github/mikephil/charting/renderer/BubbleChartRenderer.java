// Stand-in for MPAndroidChart's BubbleChartRenderer (com.github.mikephil.charting.renderer.BubbleChartRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws bubble data sets, each entry as a filled circle whose radius in dp is its size.
 */
public class BubbleChartRenderer extends DataRenderer {

    protected BubbleDataProvider mChart;

    public BubbleChartRenderer(BubbleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void initBuffers() {
        // circles are drawn straight from the entries
    }

    @Override
    public void drawData(Canvas c) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBubbleDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BubbleEntry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getVal() * mAnimator.getPhaseY());
                mRenderPaint.setColor(set.getColor(j));
                // The radius is the entry size taken as dp, unlike MPAndroidChart, which scales
                // each bubble by its size against the data set's largest size and the chart's
                // content area.
                c.drawCircle(x, y, Utils.convertDpToPixel(e.getSize()), mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        // No check against the chart's maximum visible count is made here, unlike MPAndroidChart
        // and the bar and candle renderers above, so values are drawn however many entries there
        // are.
        BubbleData data = mChart.getBubbleData();
        if (data == null) {
            return;
        }
        List<IBubbleDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IBubbleDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible()) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BubbleEntry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getVal() * mAnimator.getPhaseY());
                drawValue(c, set.getValueFormatter(), e.getSize(), e, i, x, y + mValuePaint.getTextSize() / 2f);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // bubbles have nothing drawn on top of them
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) {
            return;
        }
        for (Highlight h : indices) {
            IDataSet<?> found = (IDataSet<?>) mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            if (!(found instanceof IBubbleDataSet) || data.getIndexOfDataSet(found) < 0
                    || !found.isHighlightEnabled()) {
                continue;
            }
            IBubbleDataSet set = (IBubbleDataSet) found;
            BubbleEntry e = set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
            c.drawCircle(trans.getPixelX(e.getXIndex()), trans.getPixelY(e.getVal() * mAnimator.getPhaseY()),
                    Utils.convertDpToPixel(e.getSize()), mHighlightPaint);
        }
    }
}
