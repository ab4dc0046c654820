// Stand-in for MPAndroidChart's XAxisRenderer (com.github.mikephil.charting.renderer.XAxisRenderer), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the x axis: labels at every mAxisLabelModulus-th x index, vertical grid lines, the axis
 * line and vertical limit lines.
 */
public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    private Path mGridPath = new Path();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        this.mXAxis = xAxis;
        mAxisLabelPaint.setColor(xAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mAxisLabelPaint.setTextSize(xAxis.getTextSize());
    }

    /**
     * Takes the x labels and measures the widest one.
     */
    public void computeAxis(List<String> xValues) {
        mXAxis.setValues(xValues);
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        String longest = mXAxis.getLongestLabel();
        mXAxis.mLabelWidth = Math.max(1, Utils.calcTextWidth(mAxisLabelPaint, longest));
        mXAxis.mLabelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");
    }

    /**
     * Unless labels to skip were set, draws every n-th label so that neighbouring labels keep the
     * configured free space between them at the current zoom.
     */
    public void calcModulus() {
        if (mXAxis.isAxisModulusCustom()) {
            return;
        }
        float step = mTrans.getXStepWidth();
        float needed = mXAxis.mLabelWidth
                + mXAxis.getSpaceBetweenLabels() * Utils.calcTextWidth(mAxisLabelPaint, "h");
        mXAxis.mAxisLabelModulus = step <= 0f ? 1 : Math.max(1, (int) Math.ceil(needed / step));
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        float yOffset = mXAxis.getYOffset();
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());

        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new PointF(0.5f, 1.0f));
                break;
            case TOP_INSIDE:
                drawLabels(c, mViewPortHandler.contentTop() + yOffset, new PointF(0.5f, 0.0f));
                break;
            case BOTTOM:
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new PointF(0.5f, 0.0f));
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, mViewPortHandler.contentBottom() - yOffset, new PointF(0.5f, 1.0f));
                break;
            default:
                // both sides
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new PointF(0.5f, 1.0f));
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new PointF(0.5f, 0.0f));
                break;
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTTOM_INSIDE
                || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    /**
     * Draws the labels of the x indices in [mMinX, mMaxX] that fall on the modulus, at the given
     * y position.
     */
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        float angle = mXAxis.getLabelRotationAngle();
        List<String> values = mXAxis.getValues();
        float[] position = new float[]{0f, 0f};
        int step = Math.max(1, mXAxis.mAxisLabelModulus);
        for (int i = mMinX; i <= mMaxX && i < values.size(); i += step) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);
            if (!mViewPortHandler.isInBoundsX(position[0])) {
                continue;
            }
            String label = values.get(i);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                // keep the first and the last label inside the chart
                float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                if (i == values.size() - 1 && values.size() > 1) {
                    if (width > mViewPortHandler.offsetRight() * 2
                            && position[0] + width > mViewPortHandler.getChartWidth()) {
                        position[0] -= width / 2;
                    }
                } else if (i == 0) {
                    position[0] += width / 2;
                }
            }
            drawLabel(c, label, i, position[0], pos, anchor, angle);
        }
    }

    protected void drawLabel(Canvas c, String label, int xIndex, float x, float y, PointF anchor,
                             float angleDegrees) {
        Utils.drawText(c, label, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        float[] position = new float[]{0f, 0f};
        int step = Math.max(1, mXAxis.mAxisLabelModulus);
        for (int i = mMinX; i <= mMaxX; i += step) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);
            if (position[0] >= mViewPortHandler.offsetLeft()
                    && position[0] <= mViewPortHandler.contentRight()) {
                mGridPath.reset();
                mGridPath.moveTo(position[0], mViewPortHandler.contentBottom());
                mGridPath.lineTo(position[0], mViewPortHandler.contentTop());
                c.drawPath(mGridPath, mGridPaint);
            }
        }
    }

    /**
     * Draws the x axis' limit lines as vertical lines, with their labels beside them.
     */
    public void renderLimitLines(Canvas c) {
        List<LimitLine> limitLines = mXAxis.getLimitLines();
        if (limitLines == null || limitLines.isEmpty()) {
            return;
        }
        float[] position = new float[2];
        for (int i = 0; i < limitLines.size(); i++) {
            LimitLine l = limitLines.get(i);
            if (!l.isEnabled()) {
                continue;
            }
            position[0] = l.getLimit();
            position[1] = 0f;
            mTrans.pointValuesToPixel(position);
            float x = position[0];
            if (x < mViewPortHandler.contentLeft() || x > mViewPortHandler.contentRight()) {
                continue;
            }
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            mGridPath.reset();
            mGridPath.moveTo(x, mViewPortHandler.contentTop());
            mGridPath.lineTo(x, mViewPortHandler.contentBottom());
            c.drawPath(mGridPath, mLimitLinePaint);

            String label = l.getLabel();
            if (label != null && label.length() > 0) {
                mLimitLinePaint.setPathEffect(null);
                mLimitLinePaint.setStyle(l.getTextStyle());
                mLimitLinePaint.setStrokeWidth(0.5f);
                mLimitLinePaint.setColor(l.getTextColor());
                mLimitLinePaint.setTextSize(l.getTextSize());
                float gap = l.getLineWidth() + Utils.convertDpToPixel(2f);
                float h = Utils.calcTextHeight(mLimitLinePaint, label);
                boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                        || l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                mLimitLinePaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float tx = right ? x + gap : x - gap;
                float ty = top ? mViewPortHandler.contentTop() + gap + h : mViewPortHandler.contentBottom() - gap;
                c.drawText(label, tx, ty, mLimitLinePaint);
            }
        }
    }
}
