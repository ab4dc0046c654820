/*
 * Serializable pair of a field name and a descOrder flag. The flag is a boxed Boolean, so besides
 * true and false it has a third, null state.
 */
package com.zx.datamodels.common.entity;

import java.io.Serializable;

public class OrderBy implements Serializable {

	private static final long serialVersionUID = 56034186237033443L;

	private String fieldName;
	private Boolean descOrder;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Boolean getDescOrder() {
		return descOrder;
	}

	public void setDescOrder(Boolean descOrder) {
		this.descOrder = descOrder;
	}
}
