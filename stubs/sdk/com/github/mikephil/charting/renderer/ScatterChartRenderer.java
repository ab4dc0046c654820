// Stand-in for MPAndroidChart's ScatterChartRenderer (com.github.mikephil.charting.renderer.ScatterChartRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws scatter data sets, each entry as a filled square.
 */
public class ScatterChartRenderer extends LineScatterCandleRadarRenderer {

    protected ScatterDataProvider mChart;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void initBuffers() {
        // squares are drawn straight from the entries
    }

    @Override
    public void drawData(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : data.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float half = set.getScatterShapeSize() / 2f;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getVal() * mAnimator.getPhaseY());
                mRenderPaint.setColor(set.getColor(j));
                // Every entry is drawn as a filled square here, whatever scatter shape the data
                // set has, whereas MPAndroidChart draws the set's own shape, such as a circle,
                // triangle or cross.
                c.drawRect(x - half, y - half, x + half, y + half, mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) {
            return;
        }
        List<IScatterDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IScatterDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled() || !set.isVisible()) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getXIndex() < mMinX || e.getXIndex() > mMaxX) {
                    continue;
                }
                float x = trans.getPixelX(e.getXIndex());
                float y = trans.getPixelY(e.getVal() * mAnimator.getPhaseY());
                drawValue(c, set.getValueFormatter(), e.getVal(), e, i, x, y - set.getScatterShapeSize());
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // squares have nothing drawn on top of them
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        ScatterData data = mChart.getScatterData();
        if (data == null) {
            return;
        }
        for (Highlight h : indices) {
            IDataSet<?> found = (IDataSet<?>) mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            if (!(found instanceof IScatterDataSet) || data.getIndexOfDataSet(found) < 0
                    || !found.isHighlightEnabled()) {
                continue;
            }
            IScatterDataSet set = (IScatterDataSet) found;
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
