/*
 * Logs the user off by sending the USER_LOGOFF action with the uid and session id taken from
 * cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 用户注销Request
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSLogoffReq extends MEBSUserRequest {
	private static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.USER_LOGOFF.getAction();

	public MEBSLogoffReq(String cookData) {
		super(COMMAND_NAME, cookData);
	}
}
