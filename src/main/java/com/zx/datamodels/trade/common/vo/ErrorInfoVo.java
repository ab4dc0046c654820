/*
 * Base bean whose single errorInfo string is inherited by the trade value objects that extend it;
 * it stays null until set.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 944616294912661858L;

	private String errorInfo;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
