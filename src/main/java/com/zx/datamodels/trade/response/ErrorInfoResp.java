/*
 * Holds error_no and error_info as strings; their underscore property names don't match
 * ErrorInfoVo's errorInfo, so moving the message between them is done by hand.
 */
package com.zx.datamodels.trade.response;

import java.io.Serializable;

public class ErrorInfoResp implements Serializable {

	private static final long serialVersionUID = 736879119602273695L;

	private String error_no;
	private String error_info;

	public String getError_no() {
		return error_no;
	}

	public void setError_no(String error_no) {
		this.error_no = error_no;
	}

	public String getError_info() {
		return error_info;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}
}
