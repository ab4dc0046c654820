/*
 * Serializable stock key: an Integer market id plus a code string. It overrides neither equals nor
 * hashCode, so identical pairs stay distinct in a HashSet.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class SimpleStock implements Serializable {

	private static final long serialVersionUID = 238545498115963318L;

	private Integer market;
	private String stockCode;

	public Integer getMarket() {
		return market;
	}

	public void setMarket(Integer market) {
		this.market = market;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
}
