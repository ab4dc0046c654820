/*
 * Serializable view of one product attribute: its id, its name, and a list of
 * ProductAttributeValue entries, each an id plus a value string. The value type is a static nested
 * class, so it can be built without an outer instance.
 */
package com.zx.datamodels.store.vo;

import java.io.Serializable;
import java.util.List;

public class ProductAttributeVo implements Serializable {

	private static final long serialVersionUID = 206239307515782851L;

	private Long attributeId;
	private String attributeName;
	/**
	 * Held by reference and not copied by the accessors.
	 */
	private List<ProductAttributeValue> attributeValues;

	/**
	 * Nested value type with its own serialVersionUID of 1L, independent of the outer class.
	 */
	public static class ProductAttributeValue implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long attributeValueId;
		private String attributeValue;

		public Long getAttributeValueId() {
			return attributeValueId;
		}

		public void setAttributeValueId(Long attributeValueId) {
			this.attributeValueId = attributeValueId;
		}

		public String getAttributeValue() {
			return attributeValue;
		}

		public void setAttributeValue(String attributeValue) {
			this.attributeValue = attributeValue;
		}
	}

	public Long getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public List<ProductAttributeValue> getAttributeValues() {
		return attributeValues;
	}

	public void setAttributeValues(List<ProductAttributeValue> attributeValues) {
		this.attributeValues = attributeValues;
	}
}
