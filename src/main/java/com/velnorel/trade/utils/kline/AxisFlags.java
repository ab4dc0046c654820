/*
 * Four distinct single-bit int constants that can be combined with bitwise OR.
 */
package com.velnorel.trade.utils.kline;

public interface AxisFlags {
    int flagOne = 1;

    int flagTwo = 1 << 1;

    int flagFour = 1 << 2;

    int flagEight = 1 << 3;
}
