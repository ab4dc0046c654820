// Stand-in for MPAndroidChart's YAxisRenderer (com.github.mikephil.charting.renderer.YAxisRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws a y axis: its labels, horizontal grid lines, the axis line and horizontal limit lines with
 * their labels.
 */
public class YAxisRenderer extends AxisRenderer {

    /**
     * Computes evenly spaced label values for a y axis from a value range, then draws those
     * labels, grid lines, the axis line and limit lines onto a canvas, mapping values to pixels
     * through the shared Transformer and ViewPortHandler.
     */
    protected YAxis mYAxis;

    private Path mPath = new Path();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        this.mYAxis = yAxis;
        mAxisLabelPaint.setColor(yAxis.getTextColor());
        mAxisLabelPaint.setTextSize(yAxis.getTextSize());
    }

    /**
     * Computes the label values for an axis running from yMin to yMax.
     */
    public void computeAxis(float yMin, float yMax) {
        // The given range is used as it stands in this stub; MPAndroidChart, when the chart is
        // zoomed in on y, first replaces it with the values at the content's top and bottom edges,
        // so the labels there follow the zoom.
        computeAxisValues(yMin, yMax);
    }

    protected void computeAxisValues(float min, float max) {
        int labelCount = mYAxis.getLabelCount();
        double range = Math.abs(max - min);
        if (labelCount == 0 || range <= 0) {
            mYAxis.mEntries = new float[]{};
            mYAxis.mEntryCount = 0;
            return;
        }

        if (mYAxis.isForceLabelsEnabled()) {
            // exactly labelCount labels, evenly spaced from the minimum to the maximum
            float step = (float) range / (float) (labelCount - 1);
            mYAxis.mEntryCount = labelCount;
            mYAxis.mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                mYAxis.mEntries[i] = min + step * i;
            }
            mYAxis.mDecimals = Utils.getDecimals(step);
            return;
        }

        // a rounded step, with labels at its multiples inside the range
        double interval = Utils.roundToNextSignificant(range / labelCount);
        if (interval <= 0) {
            interval = range;
        }
        double first = Math.ceil(min / interval) * interval;
        double last = Math.floor(max / interval) * interval;
        int n = 0;
        for (double f = first; f <= last + interval / 1000.0; f += interval) {
            n++;
        }
        mYAxis.mEntryCount = n;
        mYAxis.mEntries = new float[n];
        double f = first;
        for (int i = 0; i < n; i++) {
            mYAxis.mEntries[i] = f == 0.0 ? 0f : (float) f;
            f += interval;
        }
        mYAxis.mDecimals = Utils.getDecimals((float) interval);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float xOffset = mYAxis.getXOffset();
        float x;
        if (left) {
            mAxisLabelPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? mViewPortHandler.offsetLeft() - xOffset : mViewPortHandler.offsetLeft() + xOffset;
        } else {
            mAxisLabelPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? mViewPortHandler.contentRight() + xOffset : mViewPortHandler.contentRight() - xOffset;
        }
        float h = Utils.calcTextHeight(mAxisLabelPaint, "A");
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            float y = mTrans.getPixelY(mYAxis.mEntries[i]);
            if (y < mViewPortHandler.contentTop() - 1f || y > mViewPortHandler.contentBottom() + 1f) {
                continue;
            }
            // centred on its value, but kept inside the content area
            float baseline = y + h / 2f;
            baseline = Math.max(baseline, mViewPortHandler.contentTop() + h);
            baseline = Math.min(baseline, mViewPortHandler.contentBottom());
            c.drawText(mYAxis.getFormattedLabel(i), x, baseline + mYAxis.getYOffset(), mAxisLabelPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            float y = mTrans.getPixelY(mYAxis.mEntries[i]);
            mPath.reset();
            mPath.moveTo(mViewPortHandler.offsetLeft(), y);
            mPath.lineTo(mViewPortHandler.contentRight(), y);
            c.drawPath(mPath, mGridPaint);
        }
    }

    /**
     * Draws the axis' limit lines across the content, each label at its corner of the line: the
     * top positions sit just above the line, the bottom ones just below it.
     */
    public void renderLimitLines(Canvas c) {
        List<LimitLine> limitLines = mYAxis.getLimitLines();
        if (limitLines == null || limitLines.isEmpty()) {
            return;
        }
        for (int i = 0; i < limitLines.size(); i++) {
            LimitLine l = limitLines.get(i);
            if (!l.isEnabled()) {
                continue;
            }
            float y = mTrans.getPixelY(l.getLimit());
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            mPath.reset();
            mPath.moveTo(mViewPortHandler.contentLeft(), y);
            mPath.lineTo(mViewPortHandler.contentRight(), y);
            c.drawPath(mPath, mLimitLinePaint);

            String label = l.getLabel();
            if (label == null || label.length() == 0) {
                continue;
            }
            mLimitLinePaint.setPathEffect(null);
            mLimitLinePaint.setStyle(l.getTextStyle());
            mLimitLinePaint.setStrokeWidth(0.5f);
            mLimitLinePaint.setColor(l.getTextColor());
            mLimitLinePaint.setTextSize(l.getTextSize());
            float h = Utils.calcTextHeight(mLimitLinePaint, label);
            float xGap = Utils.convertDpToPixel(4f);
            float yGap = l.getLineWidth() / 2f + Utils.convertDpToPixel(2f);
            LimitLine.LimitLabelPosition pos = l.getLabelPosition();
            boolean right = pos == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || pos == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = pos == LimitLine.LimitLabelPosition.LEFT_TOP
                    || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
            mLimitLinePaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = right ? mViewPortHandler.contentRight() - xGap : mViewPortHandler.contentLeft() + xGap;
            float baseline = top ? y - yGap : y + yGap + h;
            c.drawText(label, x, baseline, mLimitLinePaint);
        }
    }
}
