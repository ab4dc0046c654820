/*
 * Returns a BizUser together with a token string; each is null until set, and neither setter
 * checks the other.
 */
package com.zx.datamodels.user.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {

	private static final long serialVersionUID = 874457948270134716L;

	private BizUser bizUser;
	private String token;

	public BizUser getBizUser() {
		return bizUser;
	}

	public void setBizUser(BizUser bizUser) {
		this.bizUser = bizUser;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
