/*
 * Holds the product meta id and item id pair that ProductMetaOptionItem inherits along with its
 * accessors.
 */
package com.zx.datamodels.store.entity;

public class ProductMetaOptionItemKey {
	private Long productMetaId;

	private Long itemId;

	public Long getProductMetaId() {
		return productMetaId;
	}

	public void setProductMetaId(Long productMetaId) {
		this.productMetaId = productMetaId;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}
}
