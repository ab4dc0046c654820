/*
 * Serializable bean wrapping an Order together with its initiator as a string and a commented
 * flag.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class RefundOrderBo implements Serializable {

	private static final long serialVersionUID = 490571671279991469L;

	private Order order;
	private String initiator;
	/**
	 * Primitive boolean, so a new instance starts with commented false.
	 */
	private boolean commented;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public String getInitiator() {
		return initiator;
	}

	public void setInitiator(String initiator) {
		this.initiator = initiator;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}
}
