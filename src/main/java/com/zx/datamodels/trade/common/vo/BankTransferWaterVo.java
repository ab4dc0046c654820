/*
 * Record of one bank transfer entry extending ErrorInfoVo: branch, fund account and bank, entrust
 * number and status, business type and name, source flag, currency, amount, trade date and time,
 * and a message. Codes sit next to readable names (businessType and businessName, moneyType and
 * moneyName, entrustStatus and entrustName), and nothing here keeps each pair consistent.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class BankTransferWaterVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 522760605229977498L;

	/**
	 * All identifiers and codes are Strings, so leading zeros survive.
	 */
	private String branchNo;
	private String fundAccount;
	private String bankNo;
	private String bankName;
	private String entrustNo;
	private String businessType;
	private String businessName;
	private String sourceFlag;
	private String moneyType;
	private String moneyName;
	/**
	 * Primitive double, so an unset amount reads 0.0 and cannot be told apart from a real zero;
	 * double arithmetic can also round decimal amounts.
	 */
	private double occurBalance;
	private String entrustStatus;
	private String entrustName;
	/**
	 * tradeDate and entrustTime are primitive ints that default to 0 when unset; their encoding is
	 * not defined in this class.
	 */
	private int tradeDate;
	private int entrustTime;
	/**
	 * If ErrorInfoVo also declares a msg field, this one hides it rather than replacing it.
	 */
	private String msg;

	public String getBranchNo() {
		return branchNo;
	}

	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

	public String getFundAccount() {
		return fundAccount;
	}

	public void setFundAccount(String fundAccount) {
		this.fundAccount = fundAccount;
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

	public String getEntrustNo() {
		return entrustNo;
	}

	public void setEntrustNo(String entrustNo) {
		this.entrustNo = entrustNo;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getSourceFlag() {
		return sourceFlag;
	}

	public void setSourceFlag(String sourceFlag) {
		this.sourceFlag = sourceFlag;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getMoneyName() {
		return moneyName;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}

	public double getOccurBalance() {
		return occurBalance;
	}

	public void setOccurBalance(double occurBalance) {
		this.occurBalance = occurBalance;
	}

	public String getEntrustStatus() {
		return entrustStatus;
	}

	public void setEntrustStatus(String entrustStatus) {
		this.entrustStatus = entrustStatus;
	}

	public String getEntrustName() {
		return entrustName;
	}

	public void setEntrustName(String entrustName) {
		this.entrustName = entrustName;
	}

	public int getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(int tradeDate) {
		this.tradeDate = tradeDate;
	}

	public int getEntrustTime() {
		return entrustTime;
	}

	public void setEntrustTime(int entrustTime) {
		this.entrustTime = entrustTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
