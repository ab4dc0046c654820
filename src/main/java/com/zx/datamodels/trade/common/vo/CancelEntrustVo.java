/*
 * ErrorInfoVo subclass carrying an entrust number and a trade date.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class CancelEntrustVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 553478447821145684L;

	private String entrustNo;
	/**
	 * Primitive int, so an unset trade date reads 0.
	 */
	private int tradeDate;

	public String getEntrustNo() {
		return entrustNo;
	}

	public void setEntrustNo(String entrustNo) {
		this.entrustNo = entrustNo;
	}

	public int getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(int tradeDate) {
		this.tradeDate = tradeDate;
	}
}
