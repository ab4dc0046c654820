/*
 * One payment account: id, integer channel code, channel name and address, account name, card
 * number, owner name and a default flag. The class makes no checks, and nothing in it ensures that
 * only one of several payments, such as those in a Merchant's list, is marked default.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class Payment implements Serializable {

	private static final long serialVersionUID = 16827821432459071L;

	private Long paymentId;
	/**
	 * Integer channel code whose values are not defined in this class; channelName is stored
	 * separately and is not derived from it.
	 */
	private Integer paymentChannel;
	private String channelName;
	private String channelAddress;
	private String accountName;
	private String cardNumber;
	private String ownerName;
	/**
	 * Boxed Boolean, so the flag can be null as well as true or false.
	 */
	private Boolean defaultPayment;

	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	public Integer getPaymentChannel() {
		return paymentChannel;
	}

	public void setPaymentChannel(Integer paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelAddress() {
		return channelAddress;
	}

	public void setChannelAddress(String channelAddress) {
		this.channelAddress = channelAddress;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Boolean getDefaultPayment() {
		return defaultPayment;
	}

	public void setDefaultPayment(Boolean defaultPayment) {
		this.defaultPayment = defaultPayment;
	}
}
