/*
 * Draws an eight-slice pie chart with MPAndroidChart and fills a grid legend beside it through
 * MarketCjAdapter. findViews configures the chart and attaches the adapter, then initData builds
 * the pie and the legend. Slice and legend colours are resolved at runtime from colour resource
 * names.
 */
package com.velnorel.trade.ui.market;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.trade.model.MarketCjModel;

import market.MarketCjAdapter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;
import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class DealPieFragment extends BaseFragment {

    @ViewInject("pieChart")
    private PieChart pieChart;

    private MarketCjAdapter legendAdapter;

    @ViewInject("cj_data_container")
    private CustomContainerGridLayout legendContainer;

    /**
     * Pie slice order: red shades 1 to 4, followed by green shades 4 down to 1.
     */
    private String[] descendingColorKeys = new String[]{"cj_red_1", "cj_red_2", "cj_red_3",
            "cj_red_4", "cj_green_4", "cj_green_3", "cj_green_2", "cj_green_1"};

    /**
     * Legend order: the same reds, but the greens run 1 to 4, so the legend's green rows appear in
     * reverse slice order.
     */
    private String[] ascendingColorKeys = new String[]{"cj_red_1", "cj_red_2", "cj_red_3",
            "cj_red_4", "cj_green_1", "cj_green_2", "cj_green_3", "cj_green_4"};

    /**
     * Parallel to ascendingColorKeys by index: the four size names repeat for the red and green
     * halves, so both arrays must keep the same length.
     */
    private String[] sizeLabels = new String[]{"特大", "大单", "中单", "小单", "特大", "大单", "中单", "小单"};

    public static DealPieFragment newInstance() {
        DealPieFragment fragment = new DealPieFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_cheng_jiao;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        // Configures a plain, static pie with no hole, rotation, centre text or tap highlight, and
        // no margins around it.
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.setHighlightPerTapEnabled(false);
        pieChart.setDescription("");
        pieChart.setExtraOffsets(0, 0, 0, 0);
        // Rotates the chart so that the first slice starts at the top rather than at the right.
        pieChart.setRotationAngle(270);
        legendAdapter = new MarketCjAdapter(getActivity());
        legendContainer.setAdapter(legendAdapter);
    }

    @Override
    protected void initData() {
        loadPieData();
        fillLegend();
    }

    private void fillLegend() {
        List<MarketCjModel> dataList = new ArrayList<>();
        // Builds one legend row per colour key, labelled by the entry at the same index in
        // sizeLabels.
        for (int i = 0; i < ascendingColorKeys.length; i++) {
            String colorKey = ascendingColorKeys[i];
            MarketCjModel cjModel = new MarketCjModel();
            cjModel.setColor(getResources().getColor(ResourceUtil.getColorResource(getActivity(), colorKey)));
            cjModel.setLabel(sizeLabels[i]);
            cjModel.setAmount(8282);
            cjModel.setRatio("18%");
            dataList.add(cjModel);
        }
        legendAdapter.setItems(dataList);
        legendAdapter.notifyDataSetChanged();
    }

    private void loadPieData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<Integer> colors = new ArrayList<>();

        // Each entry's x index is its loop position, which keeps value, colour and the blank x
        // label aligned.
        for (int i = 0; i < descendingColorKeys.length; i++) {
            String colorKey = descendingColorKeys[i];
            colors.add(getResources().getColor(ResourceUtil.getColorResource(getActivity(), colorKey)));
            yVals1.add(new Entry((float) (Math.random() * 100) + 20, i));
            xVals.add("");
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setHighlightEnabled(false);
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);

        pieChart.setData(data);

        // The chart's own legend is turned off because the grid container shows one.
        pieChart.getLegend().setEnabled(false);
        pieChart.invalidate();
    }
}
