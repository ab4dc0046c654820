/*
 * Four int constants, 1 through 4, for choosing a type.
 */
package com.velnorel.trade.utils.kline;

/**
 *
 * 交易模块： 常量定义
 */
public interface TimeUnit {

    int typeOne = 1;

    int typeTwo = 2;

    int typeThree = 3;

    int typeFour = 4;
}
