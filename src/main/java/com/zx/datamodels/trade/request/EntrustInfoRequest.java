/*
 * Query request bounded by a start and an end date held as ints, with an optional otcCode and
 * entrystNo that validate does not check.
 */
package com.zx.datamodels.trade.request;

public class EntrustInfoRequest extends TradeRequest {

	private static final long serialVersionUID = 5596880943850488596L;

	private int startDate;
	private int endDate;
	private String otcCode;
	private String entrystNo;

	@Override
	public String validate() {
		String result = super.validate();
		if (this.isEmpty(result)) {
			// Each date must be positive and print as exactly eight digits. For example, 1234567
			// fails on length, and -1234567 prints as eight characters but fails the > 0 test.
			// startDate is checked before endDate, and the two are not compared with each other.
			if (!(startDate > 0 && String.valueOf(startDate).length() == 8)) {

				result = "开始日期错误";
			} else if (!(endDate > 0 && String.valueOf(endDate).length() == 8)) {

				result = "到期日期错误";
			}
		}
		return result;
	}

	public String getEntrystNo() {
		return entrystNo;
	}

	public void setEntrystNo(String entrystNo) {
		this.entrystNo = entrystNo;
	}

	public String getOtcCode() {
		return otcCode;
	}

	public void setOtcCode(String otcCode) {
		this.otcCode = otcCode;
	}

	public int getStartDate() {
		return startDate;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(int endDate) {
		this.endDate = endDate;
	}

	public int getEndDate() {
		return endDate;
	}

}
