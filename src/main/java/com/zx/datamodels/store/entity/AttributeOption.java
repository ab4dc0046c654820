/*
 * Pairs an option id with an option value id, both nullable Longs that are set only through the
 * setters.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class AttributeOption implements Serializable {

	private static final long serialVersionUID = 57736842762325631L;

	private Long optionId;
	private Long optionValueId;

	public Long getOptionId() {
		return optionId;
	}

	public void setOptionId(Long optionId) {
		this.optionId = optionId;
	}

	public Long getOptionValueId() {
		return optionValueId;
	}

	public void setOptionValueId(Long optionValueId) {
		this.optionValueId = optionValueId;
	}
}
