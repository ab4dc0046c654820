/*
 * Extends IDRequest with a second identifier, otherId, kept as a string next to the inherited
 * idText.
 */
package com.zx.datamodels.common.request;

public class IDIDRequest extends IDRequest {

	private static final long serialVersionUID = 6272804892424704L;

	private String otherId;

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}
}
