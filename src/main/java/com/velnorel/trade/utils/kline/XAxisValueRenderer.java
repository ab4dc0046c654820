package com.velnorel.trade.utils.kline;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import com.github.mikephil.charting.renderer.XAxisRenderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import com.velnorel.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * X axis renderer that, once x values are set, draws grid lines and labels
 * only at those x indices.
 */
public class XAxisValueRenderer extends XAxisRenderer {
    private List<Integer> xAxisValues = new ArrayList<>();

    public XAxisValueRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public void setXValues(List<Integer> xValues) {
        // A list that CollectionUtils reports empty leaves the current values in place, so
        // filtering cannot be switched off here.
        if (!CollectionUtils.isEmpty(xValues)) {
            xAxisValues.clear();
            xAxisValues.addAll(xValues);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {

        if (mXAxis.isEnabled()) {

          if (mXAxis.isDrawGridLinesEnabled()) {
            float[] position = new float[]{
                    0, 0
            };

            mGridPaint.setColor(mXAxis.getGridColor());
            mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
            mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());

            Path gridLinePath = new Path();
            int intervals = mXAxis.mAxisLabelModulus;
            // With x values set, every index is visited, because the chosen indices need not line
            // up with the axis step.
            intervals = !CollectionUtils.isEmpty(xAxisValues) ? 1 : intervals;

            // The range includes mMaxX. Values [0, 50] over 0..99 give grid lines at 0 and 50 only.
            for (int i = mMinX; i <= mMaxX; i += intervals) {
                if (!CollectionUtils.isEmpty(xAxisValues)) {
                    for (int j = 0; j < xAxisValues.size(); j++) {
                        if (i == xAxisValues.get(j)) {
                            drawGridLine(c, position, gridLinePath, i);
                            break;
                        }
                    }
                }else{
                    drawGridLine(c, position, gridLinePath, i);
                }
            }
          }
        }
    }

    private void drawGridLine(Canvas c, float[] position, Path gridLinePath, int i) {
        position[0] = i;
        mTrans.pointValuesToPixel(position);
        // Lines whose pixel x falls outside mViewPortHandler.offsetLeft()..mViewPortHandler.getChartWidth() are skipped.
        if(position[0]>=mViewPortHandler.offsetLeft() && position[0]<=mViewPortHandler.getChartWidth()) {
            gridLinePath.moveTo(position[0], mViewPortHandler.contentBottom());
            gridLinePath.lineTo(position[0], mViewPortHandler.contentTop());
            c.drawPath(gridLinePath, mGridPaint);
        }
        // The path is reset each time so that it never collects earlier lines.
        gridLinePath.reset();
    }

    @Override
    protected void drawLabels(Canvas c, float fixedPosition, PointF offset) {

        float labelOffset = mXAxis.getLabelRotationAngle();

        float[] position = new float[]{
                0, 0
        };

        int intervals = mXAxis.mAxisLabelModulus;
        intervals = !CollectionUtils.isEmpty(xAxisValues) ? 1 : intervals;
        for (int i = mMinX; i <= mMaxX; i += intervals) {
            if (!CollectionUtils.isEmpty(xAxisValues)) {
                for (int j = 0; j < xAxisValues.size(); j++) {
                    if (i == xAxisValues.get(j)) {
                        drawLabelAt(c, fixedPosition, offset, labelOffset, position, i);
                        break;
                    }
                }
            }else{
                drawLabelAt(c, fixedPosition, offset, labelOffset, position, i);
            }
        }
    }

    private void drawLabelAt(Canvas c, float fixedPosition, PointF offset, float labelOffset, float[] position, int i) {
        position[0] = i;

        mTrans.pointValuesToPixel(position);

        if (mViewPortHandler.isInBoundsX(position[0])) {
            // i must be a valid index into mXAxis.getValues() for every i in mMinX..mMaxX.
            String label = mXAxis.getValues().get(i);

            if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                // When there is more than one label, the last one moves left by half its width,
                // but only if it is wider than 2 × mViewPortHandler.offsetRight() and would pass mViewPortHandler.getChartWidth().
                if(i == (mXAxis.getValues().size() - 1) && mXAxis.getValues().size() > 1) {

                    float width = Utils.calcTextWidth(this.mAxisLabelPaint, label);

                    if(width > mViewPortHandler.offsetRight() * 2 &&
                            position[0] + width > mViewPortHandler.getChartWidth())
                        position[0] -= width / 2;

                } else if(i == 0) {

                    float width = Utils.calcTextWidth(this.mAxisLabelPaint, label);
                    position[0] += width / 2;
                }
            }

            drawLabel(c, label, i, position[0], fixedPosition, offset,labelOffset);

        }
    }

}
