package com.velnorel.trade.utils.kline;

import android.graphics.Canvas;
import android.graphics.Paint;

import ch.j_2;

import com.github.mikephil.charting.data.CandleEntry;

/**
 * 对cg.d_2代码的修改
 * <br>为了实现K线图选择时实际值的显示
 */
public class CandleStickRenderer extends cg.d_2 {
    /** color value that marks an unset color */
    private static final int COLOR_NONE = 1122867;

    /** buffer for drawing the shadow lines */
    private float[] linePoints = new float[8];
    /** rect buffer for drawing the bodies */
    private float[] bodyRect = new float[4];


    /**
     * Reused for every entry in the mode without bodies: the full wick, the open tick and the
     * close tick.
     */
    private float[] highWick = new float[4];
    private float[] lowWick = new float[4];
    private float[] closeTick = new float[4];

    public CandleStickRenderer(cb.d_2 chart, bs.a_2 animator,
                                 j_2 viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void a(Canvas c, ca.d_2[] indices) {
        for (int i = 0; i < indices.length; i++) {
            int xIndex = indices[i].a();

            cc.d_2 set =  a.getCandleData().b(indices[i].d());
            if (set == null || !set.s())
                continue;
            CandleEntry e = set.m(xIndex);
            // Skips a highlight when the entry found for it has a different x index.
            if (e == null || e.j() != xIndex)
                continue;
            float low = e.f() *
                    this.f.a();
            float high = e.e() *
                    this.f.a();
            float y = (e.h() * this.f.a());
            float min = a.getYChartMin();
            float max = a.getYChartMax();

            // Marks the close price, scaled by the animation phase in the same way as the drawn
            // candles.
            float[] p = new float[] {xIndex, y};
            a.a(set.z()).a(p);
            a(c, p, set);
        }
    }

    @Override
    protected void a(Canvas c, cc.d_2 dataSet) {

        ch.g_2 trans = a.a(dataSet.z());

        float phaseX = f.b();
        float phaseY = f.a();

        float barSpace = dataSet.b();
        boolean showCandleBar = dataSet.d();

        // Visible index range, clamped below at 0 and above at dataSet.C().
        int minx = Math.max(n, 0);
        int maxx = Math.min(o + 1, dataSet.C());

        g.setStrokeWidth(dataSet.c());

        // draw the candle bodies
        for (int j = minx, count = (int)Math.ceil(
                (maxx - minx) * phaseX + minx);
             j < count; j++) {

            // The loop bound scales with phaseX: minx 10, maxx 30 and phaseX 0.5 walk indices 10
            // to 19.
            CandleEntry e = dataSet.n(j);
            int xIndex = e.j();

            // Entries whose own x index lies outside the visible range are not drawn.
            if (xIndex < minx || xIndex >= maxx)
                continue;

            float open = e.i();
            float close = e.h();
            float high = e.e();
            float low = e.f();

            if (showCandleBar) {
                // draw the shadow
                linePoints[0] = xIndex;
                linePoints[2] = xIndex;
                linePoints[4] = xIndex;
                linePoints[6] = xIndex;

                // Two segments: high down to the body top and low up to the body bottom. For
                // example, open 12, close 10, high 13 and low 9 give 13→12 and 9→10.
                if (open > close) {
                    linePoints[1] = high * phaseY;
                    linePoints[3] = open * phaseY;
                    linePoints[5] = low * phaseY;
                    linePoints[7] = close * phaseY;

                } else if (open < close) {
                    linePoints[1] = high * phaseY;
                    linePoints[3] = close * phaseY;
                    linePoints[5] = low * phaseY;
                    linePoints[7] = open * phaseY;
                } else {
                    linePoints[1] = high * phaseY;
                    linePoints[3] = open * phaseY;
                    linePoints[5] = low * phaseY;
                    // With open equal to close, both segments end at the open price.
                    linePoints[7] = linePoints[3];
                }

                // Converts the value pairs to pixels in place before drawing.
                trans.a(linePoints);

                if (dataSet.k()) {

                    // A color equal to COLOR_NONE falls back to the per-index color dataSet.e(j).
                    if (open > close)
                        g.setColor(dataSet.g() == COLOR_NONE ?
                                dataSet.e(j) : dataSet.g());
                    else if (open < close)
                        g.setColor(dataSet.f() ==  COLOR_NONE ?
                                dataSet.e(j) : dataSet.f());
                    else
                        g.setColor(dataSet.e() == COLOR_NONE ?
                                dataSet.e(j) : dataSet.e());
                } else
                    g.setColor(dataSet.j()==(COLOR_NONE) ?
                            dataSet.e(j) : dataSet.j());

                g.setStyle(Paint.Style.STROKE);

                c.drawLines(linePoints, g);

                // draw the body
                bodyRect[0] = xIndex - 0.5f + barSpace;
                bodyRect[1] = close * phaseY;
                // The body is 1 - 2 × barSpace wide in x units, so barSpace 0.1 gives 0.8.
                bodyRect[2] = (xIndex + 0.5f - barSpace);
                bodyRect[3] = open * phaseY;

                trans.a(bodyRect);

                if (open > close) {

                    if (dataSet.g() == COLOR_NONE){
                        g.setColor(dataSet.e(j));
                    }
                    else {
                        g.setColor(dataSet.g());
                    }

                    g.setStyle(dataSet.i());

                    // A body under 1 pixel tall is drawn 1 pixel tall so that a near-flat candle
                    // stays visible.
                    if (Math.abs(bodyRect[1] - bodyRect[3]) < 1)
                        c.drawRect(bodyRect[0], bodyRect[1] - 1, bodyRect[2], bodyRect[1], g);
                    else
                        c.drawRect(bodyRect[0], bodyRect[3], bodyRect[2], bodyRect[1], g);

                } else if (open < close) {

                    if (dataSet.f() ==COLOR_NONE){
                        g.setColor(dataSet.e(j));
                    }else {
                        g.setColor(dataSet.f());
                    }

                    g.setStyle(dataSet.h());

                    if (Math.abs(bodyRect[1] - bodyRect[3]) < 1)
                        c.drawRect(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[1] + 1, g);
                    else
                        c.drawRect(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[3], g);

                } else {

                    if (dataSet.e() == COLOR_NONE){
                        g.setColor(dataSet.e(j));
                    }else{
                        g.setColor(dataSet.e());
                    }

                    // When open equals close, a flat line is drawn instead of a rect.
                    c.drawLine(bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[3], g);
                }

            } else {

                // Without bodies, each entry is a vertical high-low line with the open tick left
                // of center and the close tick right of it.
                highWick[0] = xIndex;
                highWick[1] = high * phaseY;
                highWick[2] = xIndex;
                highWick[3] = low * phaseY;

                lowWick[0] = xIndex - 0.5f + barSpace;
                lowWick[1] = open * phaseY;
                lowWick[2] = xIndex;
                lowWick[3] = open * phaseY;

                closeTick[0] = xIndex + 0.5f - barSpace;
                closeTick[1] = close * phaseY;
                closeTick[2] = xIndex;
                closeTick[3] = close * phaseY;

                trans.a(highWick);
                trans.a(lowWick);
                trans.a(closeTick);

                int color;
                if (open > close) {
                    color = dataSet.g() == COLOR_NONE ?
                            dataSet.e(j) : dataSet.g();
                }
                else if (open < close) {
                    color = dataSet.f() == COLOR_NONE ?
                            dataSet.e(j) : dataSet.f();
                } else {
                    color = dataSet.e() == COLOR_NONE ?
                            dataSet.e(j) : dataSet.e();
                }
                g.setColor(color);

                c.drawLine(highWick[0], highWick[1], highWick[2], highWick[3], g);
                c.drawLine(lowWick[0], lowWick[1], lowWick[2], lowWick[3], g);
                c.drawLine(closeTick[0], closeTick[1], closeTick[2], closeTick[3], g);
            }
        }
    }


}
