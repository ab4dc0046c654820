/*
 * Sends the USER_LOGOFF action for a logout, carrying only the uid and session id parsed from
 * cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 退出登录
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSUserLogoffRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.USER_LOGOFF.getAction();

	public MEBSUserLogoffRequest(String cookData) {
		super(COMMAND_NAME, cookData);
	}
}
