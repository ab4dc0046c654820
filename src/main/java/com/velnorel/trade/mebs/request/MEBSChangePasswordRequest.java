/*
 * Asks the server to change the login password. It sits under a MEBS_MOBILE root and has the same
 * two REQ password elements as the fund-password request. It carries the CHANGE_PASSWORD action
 * instead, and the base class also uses that action to pick the server URL.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 修改登錄密碼
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSChangePasswordRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.CHANGE_PASSWORD.getAction();

	/**
	 * 修改登錄密碼
	 * 
	 * @param cookData
	 * @param oldPassword
	 * @param newPassword
	 */
	public MEBSChangePasswordRequest(String cookData, String oldPassword, String newPassword) {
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
