/*
 * Two int constants, 0 and 1, for choosing a display mode.
 */
package com.velnorel.trade.utils.kline;

/**
 * 可视化内容展示模式
 */
public interface DisplayMode {

    int modeZero = 0;

    int modeOne = 1;
}
