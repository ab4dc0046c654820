package com.velnorel.trade.widget.kline;

/**
 * 图形变化提供者
 */
public interface ChartActionProvider {

    /**
     * 设置图形变化事件监听器
     *
     * @param chartListener 图形变化事件监听器
     */
    void setOnChartActionListener(ChartActionListener chartListener);
}
