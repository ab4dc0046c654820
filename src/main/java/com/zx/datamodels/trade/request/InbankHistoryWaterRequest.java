/*
 * Adds a startDate and an endDate to the fields inherited from TradeRequest; both are ints that
 * read 0 until set, and nothing checks their order.
 */
package com.zx.datamodels.trade.request;

public class InbankHistoryWaterRequest extends TradeRequest {

	private static final long serialVersionUID = 25791265872835231L;

	private int startDate;
	private int endDate;

	public int getStartDate() {
		return startDate;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public int getEndDate() {
		return endDate;
	}

	public void setEndDate(int endDate) {
		this.endDate = endDate;
	}
}
