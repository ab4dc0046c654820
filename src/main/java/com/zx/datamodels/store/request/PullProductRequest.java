/*
 * Paged product listing request extending TypeIDPagingRequest with filters for category, a
 * sale/buy flag, exchange names and attribute options, plus a list of OrderBy sort keys.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.entity.OrderBy;
import com.zx.datamodels.common.request.TypeIDPagingRequest;
import com.zx.datamodels.store.entity.AttributeOption;

import java.util.List;

public class PullProductRequest extends TypeIDPagingRequest {

	private static final long serialVersionUID = 1001421857793071249L;

	private Long category;
	/**
	 * Boolean wrapper, so it has three states: null, true and false.
	 */
	private Boolean saleBuyFlag;
	private List<String> exchanges;
	private List<AttributeOption> attributeOptions;
	/**
	 * The lists are stored by reference without copying and may be left null.
	 */
	private List<OrderBy> sorts;

	public Long getCategory() {
		return category;
	}

	public void setCategory(Long category) {
		this.category = category;
	}

	public Boolean getSaleBuyFlag() {
		return saleBuyFlag;
	}

	public void setSaleBuyFlag(Boolean saleBuyFlag) {
		this.saleBuyFlag = saleBuyFlag;
	}

	public List<String> getExchanges() {
		return exchanges;
	}

	public void setExchanges(List<String> exchanges) {
		this.exchanges = exchanges;
	}

	public List<AttributeOption> getAttributeOptions() {
		return attributeOptions;
	}

	public void setAttributeOptions(List<AttributeOption> attributeOptions) {
		this.attributeOptions = attributeOptions;
	}

	public List<OrderBy> getSorts() {
		return sorts;
	}

	public void setSorts(List<OrderBy> sorts) {
		this.sorts = sorts;
	}
}
