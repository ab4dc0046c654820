/*
 * Paging request that adds a sale/buy flag, an order type and a product type on top of
 * TypeIDPagingRequest.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.TypeIDPagingRequest;

public class PullOrderRequest extends TypeIDPagingRequest {

	private static final long serialVersionUID = 3096148019336806509L;

	private Boolean saleBuyFlag;
	private Integer orderType;
	/**
	 * Starts at 1 when never set, while saleBuyFlag and orderType stay null; calling
	 * setProductType(null) removes that default.
	 */
	private Integer productType = 1;

	public Boolean getSaleBuyFlag() {
		return saleBuyFlag;
	}

	public void setSaleBuyFlag(Boolean saleBuyFlag) {
		this.saleBuyFlag = saleBuyFlag;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
	}

}
