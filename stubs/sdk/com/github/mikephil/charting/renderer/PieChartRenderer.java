// Stand-in for MPAndroidChart's PieChartRenderer (com.github.mikephil.charting.renderer.PieChartRenderer),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the slices of a pie chart, the selected ones moved outwards, the hole and the values.
 */
public class PieChartRenderer extends DataRenderer {

    protected PieChart mChart;
    protected Paint mHolePaint;
    private RectF mSliceBox = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void initBuffers() {
        // slices are drawn straight from the chart's angles
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        IPieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || !set.isVisible()) {
            return;
        }
        float[] drawAngles = mChart.getDrawAngles();
        RectF box = mChart.getCircleBox();
        float radius = mChart.getRadius();
        float angle = mChart.getRotationAngle();
        float phase = mAnimator.getPhaseY();
        // the slice space as an angle at the rim
        float spaceAngle = radius <= 0f ? 0f : (float) Math.toDegrees(set.getSliceSpace() / radius);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount() && j < drawAngles.length; j++) {
            float sweep = drawAngles[j] * phase;
            Entry e = set.getEntryForIndex(j);
            if (sweep > spaceAngle && Math.abs(e.getVal()) > 0.000001f) {
                mSliceBox.set(box);
                // This stub moves a highlighted slice outwards along its middle angle inside
                // drawData, whereas MPAndroidChart draws highlighted slices in drawHighlighted,
                // using a circle box enlarged by the selection shift.
                if (mChart.needsHighlight(e.getXIndex(), 0)) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float shift = set.getSelectionShift();
                    mSliceBox.offset((float) (Math.cos(mid) * shift), (float) (Math.sin(mid) * shift));
                }
                mRenderPaint.setColor(set.getColor(j));
                c.drawArc(mSliceBox, angle + spaceAngle / 2f, sweep - spaceAngle, true, mRenderPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        IPieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || !set.isDrawValuesEnabled() || !set.isVisible()) {
            return;
        }
        applyValueTextStyle(set);
        float[] drawAngles = mChart.getDrawAngles();
        PointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float inner = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float r = inner + (radius - inner) / 2f;
        float angle = mChart.getRotationAngle();
        for (int j = 0; j < set.getEntryCount() && j < drawAngles.length; j++) {
            float sweep = drawAngles[j] * mAnimator.getPhaseY();
            Entry e = set.getEntryForIndex(j);
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = center.x + (float) Math.cos(mid) * r;
            float y = center.y + (float) Math.sin(mid) * r + mValuePaint.getTextSize() / 2f;
            drawValue(c, set.getValueFormatter(), e.getVal(), e, 0, x, y);
            angle += sweep;
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // Only the hole is drawn here, while MPAndroidChart's drawExtras also draws the
        // transparent circle around the hole and the centre text.
        if (mChart.isDrawHoleEnabled()) {
            PointF center = mChart.getCenterCircleBox();
            c.drawCircle(center.x, center.y, mChart.getRadius() * mChart.getHoleRadius() / 100f, mHolePaint);
        }
    }

    /**
     * Empty in this stub, unlike MPAndroidChart, which draws the highlighted slices here.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        // selected slices are drawn moved outwards by drawData
    }
}
