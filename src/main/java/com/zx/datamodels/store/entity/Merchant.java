/*
 * Merchant profile that combines identity, state codes, review results, ratings, display strings
 * for trade figures, agency fee settings, a default delivery, identifications and payment
 * accounts. The class is a plain bean: every field is set on its own through a setter, and no
 * method derives one field from another. A caller that fills both a number and its matching *Str
 * text must keep them consistent itself.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Merchant implements Serializable {

	private static final long serialVersionUID = 332045677235829917L;

	private Long merchantId;
	/**
	 * userId and the User object are stored separately; setting one does not update the other.
	 */
	private Long userId;
	private User user;
	private Long thirdpartyUserId;
	private String merchantName;
	private String merchantIdCard;
	private String merchantMobile;
	private String agentNote;
	/**
	 * State codes are nullable Bytes whose meanings are not defined in this class.
	 */
	private Byte hostStockState;
	private Byte hostStockMarginsState;
	private Byte ixdaFenState;
	private Byte buyerState;
	private Byte sgBuyerState;
	private Byte agentState;
	/**
	 * Review flags are boxed Booleans, so each can be null, meaning not set, besides true or
	 * false.
	 */
	private Boolean passHSMerchantReview;
	private Boolean passHSMarginReview;
	private Boolean passSGBuyerReview;
	private Boolean passSGSellerReview;
	/**
	 * Stored separately from hsMarginsAmountStr; neither one is computed from the other.
	 */
	private BigDecimal hostStockMarginsAmount;
	private String hsMarginsAmountStr;
	/**
	 * Average ratings are nullable Floats; the class neither applies a range nor computes these
	 * averages.
	 */
	private Float buyerReviewAvg;
	private Float sellerReviewAvg;
	private Float sgBuyerReviewAvg;
	private Float sgSellerReviewAvg;
	/**
	 * These *Str fields hold text that is already formatted for display and is filled
	 * independently of any numeric field.
	 */
	private String sellerTurnoverStr;
	private String tradeCountStr;
	private String passRateStr;
	private String clearedValueStr;
	private String needToClearValueStr;
	private String sgBuyerTurnoverStr;
	private String sgBuyerTradeCountStr;
	private String sgSellerTurnoverStr;
	private String sgTradeCountStr;
	private String sgClearedValueStr;
	private String sgNeedToClearValueStr;
	/**
	 * Fee settings are nullable Floats, and nothing here checks that minAgentFee is at most
	 * maxAgentFee.
	 */
	private Float agencyExpensesRate;
	private Float minAgentFee;
	private Float maxAgentFee;
	private UserDelivery defaultDelivery;
	/**
	 * Both lists are stored and returned by reference, so changes a caller makes to a returned
	 * list are seen by this Merchant.
	 */
	private List<Identification> identifications;
	private List<Payment> payments;

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Long getThirdpartyUserId() {
		return thirdpartyUserId;
	}

	public void setThirdpartyUserId(Long thirdpartyUserId) {
		this.thirdpartyUserId = thirdpartyUserId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantIdCard() {
		return merchantIdCard;
	}

	public void setMerchantIdCard(String merchantIdCard) {
		this.merchantIdCard = merchantIdCard;
	}

	public String getMerchantMobile() {
		return merchantMobile;
	}

	public void setMerchantMobile(String merchantMobile) {
		this.merchantMobile = merchantMobile;
	}

	public String getAgentNote() {
		return agentNote;
	}

	public void setAgentNote(String agentNote) {
		this.agentNote = agentNote;
	}

	public Byte getHostStockState() {
		return hostStockState;
	}

	public void setHostStockState(Byte hostStockState) {
		this.hostStockState = hostStockState;
	}

	public Byte getHostStockMarginsState() {
		return hostStockMarginsState;
	}

	public void setHostStockMarginsState(Byte hostStockMarginsState) {
		this.hostStockMarginsState = hostStockMarginsState;
	}

	public Byte getIxdaFenState() {
		return ixdaFenState;
	}

	public void setIxdaFenState(Byte ixdaFenState) {
		this.ixdaFenState = ixdaFenState;
	}

	public Byte getBuyerState() {
		return buyerState;
	}

	public void setBuyerState(Byte buyerState) {
		this.buyerState = buyerState;
	}

	public Byte getSgBuyerState() {
		return sgBuyerState;
	}

	public void setSgBuyerState(Byte sgBuyerState) {
		this.sgBuyerState = sgBuyerState;
	}

	public Byte getAgentState() {
		return agentState;
	}

	public void setAgentState(Byte agentState) {
		this.agentState = agentState;
	}

	/**
	 * Returns a Boolean that may be null; using it directly in an if unboxes it and throws
	 * NullPointerException when it is null.
	 */
	public Boolean isPassHSMerchantReview() {
		return passHSMerchantReview;
	}

	public void setPassHSMerchantReview(Boolean passHSMerchantReview) {
		this.passHSMerchantReview = passHSMerchantReview;
	}

	public Boolean isPassHSMarginReview() {
		return passHSMarginReview;
	}

	public void setPassHSMarginReview(Boolean passHSMarginReview) {
		this.passHSMarginReview = passHSMarginReview;
	}

	public Boolean isPassSGBuyerReview() {
		return passSGBuyerReview;
	}

	public void setPassSGBuyerReview(Boolean passSGBuyerReview) {
		this.passSGBuyerReview = passSGBuyerReview;
	}

	public Boolean isPassSGSellerReview() {
		return passSGSellerReview;
	}

	public void setPassSGSellerReview(Boolean passSGSellerReview) {
		this.passSGSellerReview = passSGSellerReview;
	}

	/**
	 * BigDecimal amount, kept as given, with no scale or rounding applied here.
	 */
	public BigDecimal getHostStockMarginsAmount() {
		return hostStockMarginsAmount;
	}

	public void setHostStockMarginsAmount(BigDecimal hostStockMarginsAmount) {
		this.hostStockMarginsAmount = hostStockMarginsAmount;
	}

	public String getHsMarginsAmountStr() {
		return hsMarginsAmountStr;
	}

	public void setHsMarginsAmountStr(String hsMarginsAmountStr) {
		this.hsMarginsAmountStr = hsMarginsAmountStr;
	}

	public Float getBuyerReviewAvg() {
		return buyerReviewAvg;
	}

	public void setBuyerReviewAvg(Float buyerReviewAvg) {
		this.buyerReviewAvg = buyerReviewAvg;
	}

	public Float getSellerReviewAvg() {
		return sellerReviewAvg;
	}

	public void setSellerReviewAvg(Float sellerReviewAvg) {
		this.sellerReviewAvg = sellerReviewAvg;
	}

	public Float getSgBuyerReviewAvg() {
		return sgBuyerReviewAvg;
	}

	public void setSgBuyerReviewAvg(Float sgBuyerReviewAvg) {
		this.sgBuyerReviewAvg = sgBuyerReviewAvg;
	}

	public Float getSgSellerReviewAvg() {
		return sgSellerReviewAvg;
	}

	public void setSgSellerReviewAvg(Float sgSellerReviewAvg) {
		this.sgSellerReviewAvg = sgSellerReviewAvg;
	}

	public String getSellerTurnoverStr() {
		return sellerTurnoverStr;
	}

	public void setSellerTurnoverStr(String sellerTurnoverStr) {
		this.sellerTurnoverStr = sellerTurnoverStr;
	}

	public String getTradeCountStr() {
		return tradeCountStr;
	}

	public void setTradeCountStr(String tradeCountStr) {
		this.tradeCountStr = tradeCountStr;
	}

	public String getPassRateStr() {
		return passRateStr;
	}

	public void setPassRateStr(String passRateStr) {
		this.passRateStr = passRateStr;
	}

	public String getClearedValueStr() {
		return clearedValueStr;
	}

	public void setClearedValueStr(String clearedValueStr) {
		this.clearedValueStr = clearedValueStr;
	}

	public String getNeedToClearValueStr() {
		return needToClearValueStr;
	}

	public void setNeedToClearValueStr(String needToClearValueStr) {
		this.needToClearValueStr = needToClearValueStr;
	}

	public String getSgBuyerTurnoverStr() {
		return sgBuyerTurnoverStr;
	}

	public void setSgBuyerTurnoverStr(String sgBuyerTurnoverStr) {
		this.sgBuyerTurnoverStr = sgBuyerTurnoverStr;
	}

	public String getSgBuyerTradeCountStr() {
		return sgBuyerTradeCountStr;
	}

	public void setSgBuyerTradeCountStr(String sgBuyerTradeCountStr) {
		this.sgBuyerTradeCountStr = sgBuyerTradeCountStr;
	}

	public String getSgSellerTurnoverStr() {
		return sgSellerTurnoverStr;
	}

	public void setSgSellerTurnoverStr(String sgSellerTurnoverStr) {
		this.sgSellerTurnoverStr = sgSellerTurnoverStr;
	}

	public String getSgTradeCountStr() {
		return sgTradeCountStr;
	}

	public void setSgTradeCountStr(String sgTradeCountStr) {
		this.sgTradeCountStr = sgTradeCountStr;
	}

	public String getSgClearedValueStr() {
		return sgClearedValueStr;
	}

	public void setSgClearedValueStr(String sgClearedValueStr) {
		this.sgClearedValueStr = sgClearedValueStr;
	}

	public String getSgNeedToClearValueStr() {
		return sgNeedToClearValueStr;
	}

	public void setSgNeedToClearValueStr(String sgNeedToClearValueStr) {
		this.sgNeedToClearValueStr = sgNeedToClearValueStr;
	}

	public Float getAgencyExpensesRate() {
		return agencyExpensesRate;
	}

	public void setAgencyExpensesRate(Float agencyExpensesRate) {
		this.agencyExpensesRate = agencyExpensesRate;
	}

	public Float getMinAgentFee() {
		return minAgentFee;
	}

	public void setMinAgentFee(Float minAgentFee) {
		this.minAgentFee = minAgentFee;
	}

	public Float getMaxAgentFee() {
		return maxAgentFee;
	}

	public void setMaxAgentFee(Float maxAgentFee) {
		this.maxAgentFee = maxAgentFee;
	}

	public UserDelivery getDefaultDelivery() {
		return defaultDelivery;
	}

	public void setDefaultDelivery(UserDelivery defaultDelivery) {
		this.defaultDelivery = defaultDelivery;
	}

	public List<Identification> getIdentifications() {
		return identifications;
	}

	public void setIdentifications(List<Identification> identifications) {
		this.identifications = identifications;
	}

	public List<Payment> getPayments() {
		return payments;
	}

	public void setPayments(List<Payment> payments) {
		this.payments = payments;
	}
}
