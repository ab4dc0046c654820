package com.velnorel.trade.utils.kline;

import cg.o_2;

import ch.j_2;

import com.github.mikephil.charting.charts.CombinedChart;

import java.util.ArrayList;

/**
 * Builds the sub-renderer list and uses CandleStickRenderer for candle data.
 */
public class CombinedRenderer extends cg.e_2 {

    public CombinedRenderer(CombinedChart chart, bs.a_2 animator, j_2 viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Rebuilds the list from scratch on each call, dropping any earlier sub-renderers.
     */
    @Override
    protected void a(CombinedChart chart, bs.a_2 animator, j_2 viewPortHandler) {
        // List order follows chart.getDrawOrder(), and a type whose data is null gets no renderer.
        a = new ArrayList<>();
        for (CombinedChart.DrawOrder order : chart.getDrawOrder()) {
            switch (order) {
                case BAR:
                    if (chart.getBarData() != null)
                        a.add(new cg.b_2(chart, animator, viewPortHandler));
                    break;
                case BUBBLE:
                    if (chart.getBubbleData() != null)
                        a.add(new cg.c_2(chart, animator, viewPortHandler));
                    break;
                case LINE:
                    if (chart.getLineData() != null)
                        a.add(new cg.i_2(chart, animator, viewPortHandler));
                    break;
                case CANDLE:
                    if (chart.getCandleData() != null)
                        a.add(new CandleStickRenderer(chart, animator, viewPortHandler));
                    break;
                case SCATTER:
                    if (chart.getScatterData() != null)
                        a.add(new o_2(chart, animator, viewPortHandler));
                    break;
            }
        }
    }
}
