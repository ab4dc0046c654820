/*
 * Extends TradeRequest with an otcCode, a searchKey and a startDate/endDate pair; the strings read
 * null and the dates 0 until set.
 */
package com.zx.datamodels.trade.request;

public class OtcRequest extends TradeRequest {

	private static final long serialVersionUID = 1141566805143570304L;

	private String otcCode;
	private String searchKey;
	/**
	 * The dates are plain ints with no ordering check, so a request with startDate after endDate
	 * is held as given.
	 */
	private int startDate;
	private int endDate;

	public String getOtcCode() {
		return otcCode;
	}

	public void setOtcCode(String otcCode) {
		this.otcCode = otcCode;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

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
