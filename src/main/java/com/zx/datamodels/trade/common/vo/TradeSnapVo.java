/*
 * Holds one snapshot row of code, names, market and price fields as a plain Serializable bean.
 * Unlike the VO classes around it, it does not extend ErrorInfoVo and so carries no errorInfo.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class TradeSnapVo implements Serializable {

	private static final long serialVersionUID = 431035632380649777L;

	private String code;
	private String name;
	private String pinyin;
	private int marketId;
	private int status;
	/**
	 * No setter checks that minPrice is at most maxPrice or that the two bracket preClosePrice. A
	 * caller comparing a price to this range must handle a snapshot whose fields were never set,
	 * where all three read 0.0.
	 */
	private double minPrice;
	private double maxPrice;
	private double floatnum;
	private double preClosePrice;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public double getFloatnum() {
		return floatnum;
	}

	public void setFloatnum(double floatnum) {
		this.floatnum = floatnum;
	}

	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		this.preClosePrice = preClosePrice;
	}
}
