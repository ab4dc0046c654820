/*
 * Request that names one stock by market id and stock code; neither is checked, so unset values
 * read as 0 and null.
 */
package com.zx.datamodels.quote.request;

import com.zx.datamodels.common.request.Request;

public class StockRequest extends Request {

	private static final long serialVersionUID = 694596177996794025L;

	private int marketId;
	private String stockCode;

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
}
