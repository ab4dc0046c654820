/*
 * Extends PagingRequest with its own idText string, because it does not inherit from IDRequest.
 */
package com.zx.datamodels.common.request;

public class IDPagingRequest extends PagingRequest {

	private static final long serialVersionUID = 288875930609187901L;

	private String idText;

	public String getIdText() {
		return idText;
	}

	public void setIdText(String idText) {
		this.idText = idText;
	}
}
