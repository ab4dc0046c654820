/*
 * Two int constants, 1 and 2, for choosing a sort order.
 */
package com.velnorel.trade.utils.kline;

/**
 *
 * 交易模块： 常量定义
 */
public interface SortMode {

    int orderOne = 1;

    int orderTwo = 2;
}
