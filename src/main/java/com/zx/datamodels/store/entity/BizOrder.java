/*
 * Wraps an Order with the dealer's id, name, phone and position, a myPosition string and a
 * deletion flag. Every field is a nullable reference set independently, with no checks between
 * them.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class BizOrder implements Serializable {

	private static final long serialVersionUID = 658639009426713884L;

	private Order order;
	private Long dealerId;
	private String dealerName;
	private String dealerPhone;
	private String dealerPosition;
	private String myPosition;
	/**
	 * Boxed Boolean that can be null as well as true or false, so callers that unbox it must
	 * handle null first.
	 */
	private Boolean isDel;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Long getDealerId() {
		return dealerId;
	}

	public void setDealerId(Long dealerId) {
		this.dealerId = dealerId;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getDealerPhone() {
		return dealerPhone;
	}

	public void setDealerPhone(String dealerPhone) {
		this.dealerPhone = dealerPhone;
	}

	public String getDealerPosition() {
		return dealerPosition;
	}

	public void setDealerPosition(String dealerPosition) {
		this.dealerPosition = dealerPosition;
	}

	public String getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(String myPosition) {
		this.myPosition = myPosition;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
