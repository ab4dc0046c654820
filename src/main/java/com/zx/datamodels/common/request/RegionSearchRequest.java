/*
 * Extends SearchRequest with one cateLocate string, null until set through its setter.
 */
package com.zx.datamodels.common.request;

public class RegionSearchRequest extends SearchRequest {

	private static final long serialVersionUID = 410926252603886569L;

	private String cateLocate;

	public String getCateLocate() {
		return cateLocate;
	}

	public void setCateLocate(String cateLocate) {
		this.cateLocate = cateLocate;
	}
}
