/*
 * Extends Request with one idText string, null until set; DateRangeRequest and IDIDRequest build
 * on it.
 */
package com.zx.datamodels.common.request;

public class IDRequest extends Request {

	private static final long serialVersionUID = 198643246714126191L;

	private String idText;

	public String getIdText() {
		return idText;
	}

	public void setIdText(String idText) {
		this.idText = idText;
	}
}
