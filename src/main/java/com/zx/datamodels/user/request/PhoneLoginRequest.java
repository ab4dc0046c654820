/*
 * Extends Request with phone and pwd strings; both are stored exactly as set, so getPwd returns
 * the same string passed to setPwd.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.Request;

public class PhoneLoginRequest extends Request {

	private static final long serialVersionUID = 31373813766557905L;

	private String phone;
	private String pwd;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
