/*
 * Pairs a product id with a count, set either through the two-argument constructor or through
 * setters after the no-argument one; in the second case count stays 0 until it is set.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class OrderItem implements Serializable {

	private static final long serialVersionUID = 675216943886052040L;

	private Long productId;
	private int count;

	public OrderItem() {
	}

	public OrderItem(Long productId, int count) {
		this.productId = productId;
		this.count = count;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
