/*
 * Request for the deal details of one stock, given by market id and stock code, with an end
 * timestamp and a count. Values are stored unchecked, so an unset endTimestamp or count reads as
 * 0.
 */
package com.zx.datamodels.quote.request;

import com.zx.datamodels.common.request.Request;

public class DealDetailRequest extends Request {

	private static final long serialVersionUID = 961967788202360556L;

	private int marketId;
	private String stockCode;
	private long endTimestamp;
	private int count;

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

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
