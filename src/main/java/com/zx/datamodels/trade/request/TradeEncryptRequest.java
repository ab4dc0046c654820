/*
 * Extends Request with market, accountContent and password strings. The setters store each string
 * exactly as given and no method here transforms them, so getPassword returns the same string that
 * was set.
 */
package com.zx.datamodels.trade.request;

import com.zx.datamodels.common.request.Request;

public class TradeEncryptRequest extends Request {

	private static final long serialVersionUID = 1026376774734009551L;

	private String market;
	private String accountContent;
	private String password;

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getAccountContent() {
		return accountContent;
	}

	public void setAccountContent(String accountContent) {
		this.accountContent = accountContent;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
