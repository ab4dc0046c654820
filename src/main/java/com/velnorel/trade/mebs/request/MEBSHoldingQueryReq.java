/*
 * Queries current holdings, sending only the action plus the uid and session id that the base
 * class takes from cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 请求用户当前持仓,日交易
 * 
 * 
 */

@Root(name = "MEBS_MOBILE")
public class MEBSHoldingQueryReq extends MEBSUserRequest {

	private static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.HOLDING_QUERY.getAction();

	public MEBSHoldingQueryReq(String cookData) {
		super(COMMAND_NAME, cookData);
	}

}
