/*
 * Builds the list of sub-renderers for a CombinedChart, using this package's CandleStickRenderer
 * for candle data. createRenderers walks the chart's draw order and adds one renderer per entry,
 * but only when the chart holds data of that kind. A chart without candle data therefore gets no
 * candle renderer. CustomCombinedChart creates a new instance on each setData, so the list matches
 * the data present at that moment.
 */
package com.velnorel.trade.utils.kline;

import com.github.mikephil.charting.renderer.ScatterChartRenderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.BubbleChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.util.ArrayList;

public class CombinedRenderer extends CombinedChartRenderer {

    public CombinedRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void createRenderers(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        // A new list is made on each call, so renderers for data removed since the last call are
        // not kept.
        mRenderers = new ArrayList<>();
        for (CombinedChart.DrawOrder order : chart.getDrawOrder()) {
            switch (order) {
                case BAR:
                    if (chart.getBarData() != null)
                        mRenderers.add(new BarChartRenderer(chart, animator, viewPortHandler));
                    break;
                case BUBBLE:
                    if (chart.getBubbleData() != null)
                        mRenderers.add(new BubbleChartRenderer(chart, animator, viewPortHandler));
                    break;
                case LINE:
                    if (chart.getLineData() != null)
                        mRenderers.add(new LineChartRenderer(chart, animator, viewPortHandler));
                    break;
                // Candles use this package's renderer, which draws highlight lines through the
                // close price.
                case CANDLE:
                    if (chart.getCandleData() != null)
                        mRenderers.add(new CandleStickRenderer(chart, animator, viewPortHandler));
                    break;
                case SCATTER:
                    if (chart.getScatterData() != null)
                        mRenderers.add(new ScatterChartRenderer(chart, animator, viewPortHandler));
                    break;
            }
        }
    }
}
