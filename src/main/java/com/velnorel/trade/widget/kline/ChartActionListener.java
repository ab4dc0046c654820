package com.velnorel.trade.widget.kline;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.data.Entry;

/**
 * k线图变化监听器
 */
public interface ChartActionListener {

    /**
     * 选择了图形的某个点
     *
     * @param e            the selected Entry
     * @param dataSetIndex the index in the datasets array
     * @param highlight    the highlight object contains information about the selected value
     */
    void onValueSelected(Entry e, int dataSetIndex, Highlight highlight);

    /**
     * 取消选择某个点
     */
    void onValueUnselected();

    /**
     * 响应按了图形的行为
     */
    void onChartClicked();
}
