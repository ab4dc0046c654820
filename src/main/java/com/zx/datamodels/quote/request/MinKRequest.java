/*
 * Request for the minute K-lines of one stock, starting from a given time. startTime is a plain
 * int whose format is neither defined nor checked here, and it reads as 0 when unset.
 */
package com.zx.datamodels.quote.request;

import com.zx.datamodels.common.request.Request;

public class MinKRequest extends Request {

	private static final long serialVersionUID = 742326822785717409L;

	private int marketId;
	private String stockCode;
	private int startTime;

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

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
}
