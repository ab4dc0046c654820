package com.velnorel.trade.utils.kline;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import cg.p_2;

import ch.j_2;

import com.velnorel.common.utils.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * X axis renderer that, once x values are set, draws grid lines and labels
 * only at those x indices.
 */
public class XAxisValueRenderer extends p_2 {
    private List<Integer> xAxisValues = new ArrayList<>();

    public XAxisValueRenderer(j_2 viewPortHandler, bu.f_2 xAxis, ch.g_2 trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public void setXValues(List<Integer> xValues) {
        // A list that CollectionUtils2 reports empty leaves the current values in place, so
        // filtering cannot be switched off here.
        if (!CollectionUtils2.isEmpty(xValues)) {
            xAxisValues.clear();
            xAxisValues.addAll(xValues);
        }
    }

    @Override
    public void b(Canvas c) {

        if (f.a()) {

          if (f.z()) {
            float[] position = new float[]{
                    0, 0
            };

            b.setColor(f.c());
            b.setStrokeWidth(f.e());
            b.setPathEffect(f.n());

            Path gridLinePath = new Path();
            int intervals = f.w;
            // With x values set, every index is visited, because the chosen indices need not line
            // up with the axis step.
            intervals = !CollectionUtils2.isEmpty(xAxisValues) ? 1 : intervals;

            // The range includes o. Values [0, 50] over 0..99 give grid lines at 0 and 50 only.
            for (int i = n; i <= o; i += intervals) {
                if (!CollectionUtils2.isEmpty(xAxisValues)) {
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
        a.a(position);
        // Lines whose pixel x falls outside m.b()..m.o() are skipped.
        if(position[0]>=m.b() && position[0]<=m.o()) {
            gridLinePath.moveTo(position[0], m.i());
            gridLinePath.lineTo(position[0], m.f());
            c.drawPath(gridLinePath, b);
        }
        // The path is reset each time so that it never collects earlier lines.
        gridLinePath.reset();
    }

    @Override
    protected void a(Canvas c, float fixedPosition, PointF offset) {

        float labelOffset = f.B();

        float[] position = new float[]{
                0, 0
        };

        int intervals = f.w;
        intervals = !CollectionUtils2.isEmpty(xAxisValues) ? 1 : intervals;
        for (int i = n; i <= o; i += intervals) {
            if (!CollectionUtils2.isEmpty(xAxisValues)) {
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

        a.a(position);

        if (m.e(position[0])) {
            // i must be a valid index into f.G() for every i in n..o.
            String label = (String) f.G().get(i);

            if (f.F()) {

                // When there is more than one label, the last one moves left by half its width,
                // but only if it is wider than 2 × m.c() and would pass m.o().
                if(i == (f.G().size() - 1) && f.G().size() > 1) {

                    float width = ch.i_2.a(this.c, label);

                    if(width > m.c() * 2 &&
                            position[0] + width > m.o())
                        position[0] -= width / 2;

                } else if(i == 0) {

                    float width = ch.i_2.a(this.c, label);
                    position[0] += width / 2;
                }
            }

            a(c, label, i, position[0], fixedPosition, offset,labelOffset);

        }
    }

}
