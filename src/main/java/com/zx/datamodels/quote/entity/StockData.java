/*
 * Pairs a stock's basic info with its quote snapshot. It has no setters, so both references are
 * fixed at construction, and neither is checked for null.
 */
package com.zx.datamodels.quote.entity;

import java.io.Serializable;

/**
 * 行情数据（基本信息与快照行情）
 *
 */
public class StockData implements Serializable {
	private static final long serialVersionUID = -1286577703429936687L;

	private QuoteStockInfo stockInfo;
	private QuoteSnap snap;

	public StockData(QuoteStockInfo stockInfo, QuoteSnap snap) {
		this.stockInfo = stockInfo;
		this.snap = snap;
	}

	public QuoteStockInfo getStockInfo() {
		return this.stockInfo;
	}

	public QuoteSnap getSnap() {
		return this.snap;
	}
}
