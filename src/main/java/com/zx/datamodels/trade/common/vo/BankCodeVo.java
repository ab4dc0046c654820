/*
 * Bank account entry extending ErrorInfoVo: bank number and name, money type, account, account
 * status and rights, and a bank-password requirement, all as strings. Because it extends
 * ErrorInfoVo, each instance also carries whatever ErrorInfoVo declares.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class BankCodeVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 989794033256445841L;

	private String bankNo;
	private String bankName;
	private String moneyType;
	private String bankAccount;
	/**
	 * Status and rights are raw strings, and no decoding happens here.
	 */
	private String bkaccountStatus;
	private String bkaccountRights;
	/**
	 * Kept as a String rather than a boolean, so its allowed values are set by whatever fills it,
	 * not by this class.
	 */
	private String bankPasswordRequire;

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

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBkaccountStatus() {
		return bkaccountStatus;
	}

	public void setBkaccountStatus(String bkaccountStatus) {
		this.bkaccountStatus = bkaccountStatus;
	}

	public String getBkaccountRights() {
		return bkaccountRights;
	}

	public void setBkaccountRights(String bkaccountRights) {
		this.bkaccountRights = bkaccountRights;
	}

	public String getBankPasswordRequire() {
		return bankPasswordRequire;
	}

	public void setBankPasswordRequire(String bankPasswordRequire) {
		this.bankPasswordRequire = bankPasswordRequire;
	}
}
