/*
 * Describes one held position as a bean of stored values with the inherited errorInfo. None of the
 * amounts are worked out here: marketValue, incomeBalance and incomeBalanceRate are set by the
 * caller and are not checked against holdAmount, costPrice or lastPrice. Every number is a
 * primitive and reads 0 until set.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class OpenPositionVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 384202986302217369L;

	private String fundAccount;
	private int marketId;
	private String otcCode;
	private String otcName;
	/**
	 * Both amounts are int, so a value above 2147483647 can't be stored; MaximumBuyVo keeps its
	 * enableAmount as a long.
	 */
	private int holdAmount;
	private int enableAmount;
	/**
	 * Prices and balances are binary doubles: for example 0.1 + 0.2 gives 0.30000000000000004, so
	 * sums built from these fields need rounding before display or comparison.
	 */
	private double costPrice;
	private double lastPrice;
	private double marketValue;
	private double incomeBalance;
	private double incomeBalanceRate;

	public String getFundAccount() {
		return fundAccount;
	}

	public void setFundAccount(String fundAccount) {
		this.fundAccount = fundAccount;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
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

	public int getHoldAmount() {
		return holdAmount;
	}

	public void setHoldAmount(int holdAmount) {
		this.holdAmount = holdAmount;
	}

	public int getEnableAmount() {
		return enableAmount;
	}

	public void setEnableAmount(int enableAmount) {
		this.enableAmount = enableAmount;
	}

	public double getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(double costPrice) {
		this.costPrice = costPrice;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public double getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(double marketValue) {
		this.marketValue = marketValue;
	}

	public double getIncomeBalance() {
		return incomeBalance;
	}

	public void setIncomeBalance(double incomeBalance) {
		this.incomeBalance = incomeBalance;
	}

	public double getIncomeBalanceRate() {
		return incomeBalanceRate;
	}

	public void setIncomeBalanceRate(double incomeBalanceRate) {
		this.incomeBalanceRate = incomeBalanceRate;
	}
}
