/*
 * Order-placing request extending Request with the OrderItem list plus ids for the delivery
 * address, seller payment and agent address.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.store.entity.OrderItem;

import java.util.List;

public class PutOrderRequest extends Request {

	private static final long serialVersionUID = 882957159890110633L;

	/**
	 * Stored by reference; the class neither copies nor checks it, so an empty or null list passes
	 * through unchanged.
	 */
	private List<OrderItem> items;
	private Long deliveryId;
	private Long sellerPaymentId;
	/**
	 * The ids are nullable Longs, and this class requires none of them.
	 */
	private Long agentAddressId;

	public List<OrderItem> getItems() {
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	public Long getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(Long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public Long getSellerPaymentId() {
		return sellerPaymentId;
	}

	public void setSellerPaymentId(Long sellerPaymentId) {
		this.sellerPaymentId = sellerPaymentId;
	}

	public Long getAgentAddressId() {
		return agentAddressId;
	}

	public void setAgentAddressId(Long agentAddressId) {
		this.agentAddressId = agentAddressId;
	}
}
