/*
 * Bundles market info, stock info, a quote snapshot and a list of minute K-lines into one
 * serializable object. Each part is an independent reference set without checks, so any may be
 * null, and the list is handed back as the same object the setter received.
 */
package com.zx.datamodels.quote.entity;

import java.io.Serializable;
import java.util.List;

public class QuoteAll implements Serializable {

	private static final long serialVersionUID = 429078739664201143L;

	private MarketInfo marketInfo;
	private QuoteStockInfo stockInfo;
	private QuoteSnap snap;
	private List<MinK> minKs;

	public MarketInfo getMarketInfo() {
		return marketInfo;
	}

	public void setMarketInfo(MarketInfo marketInfo) {
		this.marketInfo = marketInfo;
	}

	public QuoteStockInfo getStockInfo() {
		return stockInfo;
	}

	public void setStockInfo(QuoteStockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}

	public QuoteSnap getSnap() {
		return snap;
	}

	public void setSnap(QuoteSnap snap) {
		this.snap = snap;
	}

	public List<MinK> getMinKs() {
		return minKs;
	}

	public void setMinKs(List<MinK> minKs) {
		this.minKs = minKs;
	}
}
