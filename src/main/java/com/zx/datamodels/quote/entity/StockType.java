/*
 * Lists stock categories for selection, including ALL as a category.
 */
package com.zx.datamodels.quote.entity;

/**
 * 股票类型
 *
 */
public enum StockType {

	ALL,

	INDEX,

	PRODUCT

}
