/*
 * Integer codes for list sort direction: 0 means no sorting, 1 ascending, 2 descending.
 */
package com.velnorel.priradex.model;

public interface OrderType {
    /**
     * 不排序
     */
    public static final int ORDER_NONE = 0;

    /**
     * 正序
     */
    public static final int ORDER_ASC = 1;

    /**
     * 倒序
     */
    public static final int ORDER_DESC = 2;

}
