/*
 * ErrorInfoVo subclass with three string fields: a user token, account content and a client name.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class CheckUserPasswdVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 196816198773501746L;

	/**
	 * A plain non-transient String field, so it appears in this object's serialized form along
	 * with the others.
	 */
	private String userToken;
	private String accountContent;
	private String clientName;

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getAccountContent() {
		return accountContent;
	}

	public void setAccountContent(String accountContent) {
		this.accountContent = accountContent;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
}
