/*
 * Requests the fund account info with only the base user fields, and gives each user session its
 * own cache key.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 资金账户中心
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSFirmInfoReq extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.FIRM_INFO.getAction();

	/**
	 * 資金帳戶
	 * 
	 * @param cookData
	 */
	public MEBSFirmInfoReq(String cookData) {
		super(COMMAND_NAME, cookData);
	}

	@Override
	public String getCacheKey() {
		// Appends the uid and then the session id to the inherited key. For example, key K, uid u1
		// and session s9 give Ku1s9.
		return super.getCacheKey() + getUid() + getSessionId();
	}
}
