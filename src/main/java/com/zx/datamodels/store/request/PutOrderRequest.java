package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.store.entity.OrderItem;

import java.util.List;

public class PutOrderRequest extends Request {

	private static final long serialVersionUID = 882957159890110633L;

	private List<OrderItem> items;

	public List<OrderItem> getItems() {
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}
}
