/*
 * Bundles userToken, tradeSys and tradeName as three strings. It implements Serializable directly
 * rather than extending TradeRequest or Request, so it carries none of their fields, and each
 * value stays null until set.
 */
package com.zx.datamodels.trade.request;

import java.io.Serializable;

public class BasicTradeToken implements Serializable {

	private static final long serialVersionUID = 669926771357724488L;

	private String userToken;
	private String tradeSys;
	private String tradeName;

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getTradeSys() {
		return tradeSys;
	}

	public void setTradeSys(String tradeSys) {
		this.tradeSys = tradeSys;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}
}
