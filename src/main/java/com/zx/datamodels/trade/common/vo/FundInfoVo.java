/*
 * Transfers a fund account's text attributes and balance figures as one serializable value. It
 * inherits whatever error-reporting state ErrorInfoVo holds. No method computes anything: each
 * getter returns exactly what its setter last stored. Callers fill it field by field and read it
 * back the same way.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class FundInfoVo extends ErrorInfoVo implements Serializable 
{
	/**
	 * Fixes the serialized form's identity, so changing the field set without reviewing this value
	 * can break reading objects written earlier.
	 */
	private static final long serialVersionUID = 6671181761689895162L;
	
	/**
	 * Text attributes are references and stay null until set, so callers must expect null for any
	 * field the source did not fill.
	 */
	private String fundAccount; //资金账号
	private String fundAccountName; //资金帐号名称
	private String moneyType; //货币种类
	private String	rateKind; //币种表示
	private String	bankNo; //银行代码
	private String	bankName; //银行名称
	private String	squareFlag; //是否锁定


	/**
	 * The balances are primitive doubles that default to 0.0, so an unset balance looks the same
	 * as a true zero.
	 */
	private double	beginBalance; //	期初余额
	private double	correctBalance; //	冲正金额
	private double	currentBalance; //	当前余额
	private double	enableBalance; //	可用余额
	
	/**
	 * This group is plain storage like the rest, and no setter checks one balance against another.
	 */
	private double	foregiftBalance; //	保证金可用余额	
	private double	mortgageBalance; //	质押金额	
	private double	frozenBalance; //冻结金额
	private double	unfrozenBalance; //	解冻金额	
	
	/**
	 * Negative or fractional values are stored as passed, because no setter checks a sign or a
	 * range.
	 */
	private double	fetchBalance; //	可取现金
	private double	fetchCash; //	临时可用资金	
	private double	entrustBuyBalance; //	在途资金
	private double	interest; //	当前利息	
	private double	integralBalance; //	积余金额	
	private double	preInterest; //	上次利息	
	private double	preInterestTax; //	上次利息税
	
	/**
	 * Fine and interest fields are independent values, and nothing here derives one from another.
	 */
	private double	fineIntegral; //	罚款积余	
	private double	preFine; //	上次罚息
	private double	fundBalance; //	基金资产
	private double	marketValue; //	股票市值
	
	private double	opfundMarketValue; //	场外市值
	/**
	 * assetBalance is stored as given and is not summed from marketValue, fundBalance,
	 * currentBalance or any other field.
	 */
	private double	assetBalance; //	总资产
	private double	incomeBalance; //	收益金额
	
	// 资金信息
	public String getFundAccount() {
		return fundAccount;
	}
	/**
	 * The setters do no trimming or checking, so an empty string and null are both kept exactly as
	 * passed.
	 */
	public void setFundAccount(String fundAccount) {
		this.fundAccount = fundAccount;
	}
	public String getFundAccountName() {
		return fundAccountName;
	}
	public void setFundAccountName(String fundAccountName) {
		this.fundAccountName = fundAccountName;
	}
	public String getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}
	public String getRateKind() {
		return rateKind;
	}
	public void setRateKind(String rateKind) {
		this.rateKind = rateKind;
	}
	public String getBankNo() {
		return bankNo;
	}
	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getSquareFlag() {
		return squareFlag;
	}
	public void setSquareFlag(String squareFlag) {
		this.squareFlag = squareFlag;
	}
	/**
	 * Getter and setter pairs do not follow the field declaration order: currentBalance comes
	 * before correctBalance here.
	 */
	public double getBeginBalance() {
		return beginBalance;
	}
	public void setBeginBalance(double beginBalance) {
		this.beginBalance = beginBalance;
	}
	public double getCurrentBalance() {
		return currentBalance;
	}
	public void setCurrentBalance(double currentBalance) {
		this.currentBalance = currentBalance;
	}
	public double getCorrectBalance() {
		return correctBalance;
	}
	public void setCorrectBalance(double correctBalance) {
		this.correctBalance = correctBalance;
	}
	public double getEnableBalance() {
		return enableBalance;
	}
	public void setEnableBalance(double enableBalance) {
		this.enableBalance = enableBalance;
	}
	public double getForegiftBalance() {
		return foregiftBalance;
	}
	public void setForegiftBalance(double foregiftBalance) {
		this.foregiftBalance = foregiftBalance;
	}
	public double getMortgageBalance() {
		return mortgageBalance;
	}
	public void setMortgageBalance(double mortgageBalance) {
		this.mortgageBalance = mortgageBalance;
	}
	public double getFrozenBalance() {
		return frozenBalance;
	}
	public void setFrozenBalance(double frozenBalance) {
		this.frozenBalance = frozenBalance;
	}
	public double getUnfrozenBalance() {
		return unfrozenBalance;
	}
	public void setUnfrozenBalance(double unfrozenBalance) {
		this.unfrozenBalance = unfrozenBalance;
	}
	public double getFetchBalance() {
		return fetchBalance;
	}
	public void setFetchBalance(double fetchBalance) {
		this.fetchBalance = fetchBalance;
	}
	public double getFetchCash() {
		return fetchCash;
	}
	public void setFetchCash(double fetchCash) {
		this.fetchCash = fetchCash;
	}
	public double getEntrustBuyBalance() {
		return entrustBuyBalance;
	}
	public void setEntrustBuyBalance(double entrustBuyBalance) {
		this.entrustBuyBalance = entrustBuyBalance;
	}
	public double getInterest() {
		return interest;
	}
	public void setInterest(double interest) {
		this.interest = interest;
	}
	public double getIntegralBalance() {
		return integralBalance;
	}
	public void setIntegralBalance(double integralBalance) {
		this.integralBalance = integralBalance;
	}
	public double getPreInterest() {
		return preInterest;
	}
	public void setPreInterest(double preInterest) {
		this.preInterest = preInterest;
	}
	public double getPreInterestTax() {
		return preInterestTax;
	}
	public void setPreInterestTax(double preInterestTax) {
		this.preInterestTax = preInterestTax;
	}
	public double getFineIntegral() {
		return fineIntegral;
	}
	public void setFineIntegral(double fineIntegral) {
		this.fineIntegral = fineIntegral;
	}
	public double getPreFine() {
		return preFine;
	}
	public void setPreFine(double preFine) {
		this.preFine = preFine;
	}
	public double getFundBalance() {
		return fundBalance;
	}
	public void setFundBalance(double fundBalance) {
		this.fundBalance = fundBalance;
	}
	public double getMarketValue() {
		return marketValue;
	}
	public void setMarketValue(double marketValue) {
		this.marketValue = marketValue;
	}
	public double getOpfundMarketValue() {
		return opfundMarketValue;
	}
	public void setOpfundMarketValue(double opfundMarketValue) {
		this.opfundMarketValue = opfundMarketValue;
	}
	/**
	 * Returns the stored total unchanged, so a caller wanting a computed figure must compute it
	 * from the other getters.
	 */
	public double getAssetBalance() {
		return assetBalance;
	}
	public void setAssetBalance(double assetBalance) {
		this.assetBalance = assetBalance;
	}
	public double getIncomeBalance() {
		return incomeBalance;
	}
	/**
	 * incomeBalance accepts any double, including a negative value.
	 */
	public void setIncomeBalance(double incomeBalance) {
		this.incomeBalance = incomeBalance;
	}
	
}
