/*
 * Request subclass whose only added field is the Order to modify; everything else comes from
 * Request.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.store.entity.Order;

public class ModifyOrderRequest extends Request {

	private static final long serialVersionUID = 161571513654155892L;

	private Order order;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
