/*
 * Carries one deal record as a plain Java bean: every instance field is private, with a matching
 * getter and setter that store and return the value unchanged, and errorInfo comes from
 * ErrorInfoVo. Nothing here checks or derives values, so businessBalance is not computed from
 * businessPrice and businessAmount. Primitive fields read 0 until set, so a deal built without
 * setters can't be told apart from one holding zeros.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class DealInfoVo extends ErrorInfoVo implements Serializable {

	/**
	 * Fixed so Java serialization keeps reading streams written before a compatible field change;
	 * changing the number makes older serialized objects fail to load.
	 */
	private static final long serialVersionUID = 851076548716008420L;

	private String entrustNo;
	private long businessNo;
	private String otcCode;
	private String otcName;
	private String businessName;
	private double businessPrice;
	private int businessAmount;
	private double businessBalance;
	private int tradeDate;
	private int businessTime;

	public String getEntrustNo() {
		return entrustNo;
	}

	public void setEntrustNo(String entrustNo) {
		this.entrustNo = entrustNo;
	}

	public long getBusinessNo() {
		return businessNo;
	}

	public void setBusinessNo(long businessNo) {
		this.businessNo = businessNo;
	}

	public String getOtcCode() {
		return otcCode;
	}

	public void setOtcCode(String otcCode) {
		this.otcCode = otcCode;
	}

	public String getOtcName() {
		return otcName;
	}

	public void setOtcName(String otcName) {
		this.otcName = otcName;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public double getBusinessPrice() {
		return businessPrice;
	}

	public void setBusinessPrice(double businessPrice) {
		this.businessPrice = businessPrice;
	}

	public int getBusinessAmount() {
		return businessAmount;
	}

	public void setBusinessAmount(int businessAmount) {
		this.businessAmount = businessAmount;
	}

	public double getBusinessBalance() {
		return businessBalance;
	}

	public void setBusinessBalance(double businessBalance) {
		this.businessBalance = businessBalance;
	}

	public int getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(int tradeDate) {
		this.tradeDate = tradeDate;
	}

	public int getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(int businessTime) {
		this.businessTime = businessTime;
	}
}
