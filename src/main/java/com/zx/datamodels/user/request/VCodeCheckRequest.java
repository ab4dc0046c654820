/*
 * Adds a vCode string to TypeIDRequest; under java.beans naming, the getVCode/setVCode pair gives
 * the property VCode.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.TypeIDRequest;

public class VCodeCheckRequest extends TypeIDRequest {

	private static final long serialVersionUID = 589102561590159983L;

	private String vCode;

	public String getVCode() {
		return vCode;
	}

	public void setVCode(String vCode) {
		this.vCode = vCode;
	}
}
