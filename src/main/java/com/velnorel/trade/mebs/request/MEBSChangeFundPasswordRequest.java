/*
 * Carries a fund-password change to the server. The base class splits cookData into user, session
 * and exchange. This class adds the old and new passwords as OLD_PASSWORD and NEW_PASSWORD
 * elements under REQ.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

/**
 * 修改资金密码
 * 
 * 
 */
public class MEBSChangeFundPasswordRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.CHANGE_FUND_PASSWORD.getAction();

	public MEBSChangeFundPasswordRequest(String cookData, String oldPassword, String newPassword) {
		super(COMMAND_NAME, cookData);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Element(name = "OLD_PASSWORD")
	@Path("REQ")
	private String oldPassword = "";// 原密碼

	@Element(name = "NEW_PASSWORD")
	@Path("REQ")
	private String newPassword = "";// 新密碼

}
