/*
 * Request parameters for day K-line data: market id, stock code, a type code, and paging by page
 * number and page size. No range checks are made here, so fields that are never set read as 0, or
 * as null for the stock code.
 */
package com.zx.datamodels.quote.request;

import com.zx.datamodels.common.request.Request;

public class DayKRequest extends Request {

	private static final long serialVersionUID = 898649008986959036L;

	private int marketId;
	private String stockCode;
	private int type;
	private int page;
	private int pageSize;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
