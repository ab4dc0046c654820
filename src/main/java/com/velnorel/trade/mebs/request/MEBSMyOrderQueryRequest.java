/*
 * Queries the user's orders. It declares no date or filter fields, so it sends only the action
 * plus the uid and session id from cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 用户委托查询,默认查询当天
 * 
 * 
 */

@Root(name = "MEBS_MOBILE")
public class MEBSMyOrderQueryRequest extends MEBSUserRequest {
	public static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.MY_ORDER_QUERY.getAction();

	public MEBSMyOrderQueryRequest(String cookData) {
		super(COMMAND_NAME, cookData);
	}

}
