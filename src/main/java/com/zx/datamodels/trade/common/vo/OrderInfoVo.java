/*
 * Describes one order as a bean with the inherited errorInfo. It has the same fields and types as
 * RevocableOrderVo, but neither class extends the other, so code that turns one into the other
 * must copy each field. No setter validates or links values, so businessPrice and businessAmount
 * are not derived from entrustPrice and entrustAmount.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class OrderInfoVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 375865628088019471L;

	private String entrustNo;
	private String otcCode;
	private String otcName;
	private int businessType;
	private String businessName;
	private double entrustPrice;
	/**
	 * entrustAmount is an int while businessAmount is a long, so comparing them widens the int.
	 * Assigning businessAmount back to an int field needs a cast that drops the bits above the int
	 * range.
	 */
	private int entrustAmount;
	private double businessPrice;
	private long businessAmount;
	/**
	 * entrustStatus and entrustStatusStr are set separately; nothing here keeps the text in step
	 * with the status value.
	 */
	private String entrustStatus;
	private String entrustStatusStr;
	private int entrustTime;

	public String getEntrustNo() {
		return entrustNo;
	}

	public void setEntrustNo(String entrustNo) {
		this.entrustNo = entrustNo;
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

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public double getEntrustPrice() {
		return entrustPrice;
	}

	public void setEntrustPrice(double entrustPrice) {
		this.entrustPrice = entrustPrice;
	}

	public int getEntrustAmount() {
		return entrustAmount;
	}

	public void setEntrustAmount(int entrustAmount) {
		this.entrustAmount = entrustAmount;
	}

	public double getBusinessPrice() {
		return businessPrice;
	}

	public void setBusinessPrice(double businessPrice) {
		this.businessPrice = businessPrice;
	}

	public long getBusinessAmount() {
		return businessAmount;
	}

	public void setBusinessAmount(long businessAmount) {
		this.businessAmount = businessAmount;
	}

	public String getEntrustStatus() {
		return entrustStatus;
	}

	public void setEntrustStatus(String entrustStatus) {
		this.entrustStatus = entrustStatus;
	}

	public String getEntrustStatusStr() {
		return entrustStatusStr;
	}

	public void setEntrustStatusStr(String entrustStatusStr) {
		this.entrustStatusStr = entrustStatusStr;
	}

	public int getEntrustTime() {
		return entrustTime;
	}

	public void setEntrustTime(int entrustTime) {
		this.entrustTime = entrustTime;
	}
}
