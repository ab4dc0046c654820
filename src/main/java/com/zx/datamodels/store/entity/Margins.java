/*
 * Holds one margin payment record: charge and submit accounts with their ids, voucher, amount,
 * state, ownership ids and the linked Merchant. The string setters trim their input and leave null
 * as null. The only logic, isAllowModify, reads state to decide whether the record may still be
 * changed.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The persistent class for the margins database table.
 * 
 */
public class Margins implements Serializable {
	private static final long serialVersionUID = -226848813427933673L;

	
	private Long marginId;

	
	private String chargeAccount;

	
	private String submitAccount;

	
	
	private Integer chargeAccountId;
	
	
	
	/**
	 * Kept separately from the submitAccount string; setting one does not update the other.
	 */
	private Integer submitAcountId;
	
	
	private String electronicVoucher;


	/**
	 * 状态
	 */
	private Byte state;

	
	/**
	 * BigDecimal keeps the amount exact; the setter stores it as given.
	 */
	private BigDecimal paymentAmount;

	
	private String updtId;

	
	private Long userId;

	
	/**
	 * Kept as a trimmed String, unlike the numeric userId and merchantId.
	 */
	private String compnayId;

	
	private Date dateCreated;

	
	private Date dateUpdated;

	
	/**
	 * Plain id of the owning merchant. The merchant field below is set on its own and is not
	 * checked against it.
	 */
	private Long merchantId;
	
	/**
	 * {"id":1, "name": "交易行账号"},
		{"id":2, "name": "交易经纪公司账号"},
		{"id":3, "name": "挂牌服务商账号"}
	 */
	
	private Short paymentChannel;
	
	
	private Short identifyService;

	
	/**
	 * Object copy of the merchant. setMerchant does not touch merchantId, so callers must keep the
	 * two consistent.
	 */
	private Merchant merchant;

	public Margins() {
	}

	public Long getMarginId() {
		return this.marginId;
	}

	public void setMarginId(Long id) {
		this.marginId = id;
	}

	public String getChargeAccount() {
		return this.chargeAccount;
	}

	public void setChargeAccount(String chargeAccount) {
		this.chargeAccount = chargeAccount == null ? null : chargeAccount.trim();
	}

	public String getSubmitAccount() {
		return this.submitAccount;
	}

	public void setSubmitAccount(String submitAccount) {
		this.submitAccount = submitAccount == null ? null : submitAccount.trim();
	}

	public Integer getChargeAccountId() {
		return chargeAccountId;
	}

	public void setChargeAccountId(Integer chargeAccountId) {
		this.chargeAccountId = chargeAccountId;
	}

	public Integer getSubmitAcountId() {
		return submitAcountId;
	}

	public void setSubmitAcountId(Integer submitAcountId) {
		this.submitAcountId = submitAcountId;
	}

	public String getElectronicVoucher() {
		return electronicVoucher;
	}

	/**
	 * A whitespace-only voucher becomes an empty string, not null.
	 */
	public void setElectronicVoucher(String electronicVoucher) {
		this.electronicVoucher = electronicVoucher == null ? null : electronicVoucher.trim();
	}

	public Byte getState() {
		return this.state;
	}

	public void setState(Byte state) {
		this.state = state;
	}

	public BigDecimal getPaymentAmount() {
		return this.paymentAmount;
	}

	public void setPaymentAmount(BigDecimal paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public String getUpdtId() {
		return this.updtId;
	}

	public void setUpdtId(String updtId) {
		this.updtId = updtId == null ? null : updtId.trim();
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getCompnayId() {
		return this.compnayId;
	}

	public void setCompnayId(String compnayId) {
		this.compnayId = compnayId == null ? null : compnayId.trim();
	}

	public Date getDateCreated() {
		return this.dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateUpdated() {
		return this.dateUpdated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public Short getPaymentChannel() {
		return paymentChannel;
	}

	public void setPaymentChannel(Short paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	public Short getIdentifyService() {
		return identifyService;
	}

	public void setIdentifyService(Short identifyService) {
		this.identifyService = identifyService;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	/**
	 * True only for a non-null state below 3: state 2 gives true, state 3 gives false, and null
	 * gives false.
	 */
	public boolean isAllowModify() {
		// The null test must come first; without it, unboxing a null Byte in the comparison throws
		// NullPointerException.
		return this.state != null && this.state < 3;
	}

}
