package com.zx.datamodels.common.response;

import java.io.Serializable;

/**
 * Base of every API reply. Code 0 means success; any other code is an error described by msg.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = -1387530413880839458L;

	private int code;
	private String msg;
	private String sign;

	public boolean success() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
