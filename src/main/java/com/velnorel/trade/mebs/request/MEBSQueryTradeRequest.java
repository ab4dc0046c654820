/*
 * Queries the trade summary. The root is marked non-strict for Simple XML, and the body holds only
 * the action, uid and session id from cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 交易汇总信息 请求
 * 
 * 
 */
@Root(name = "MEBS_MOBILE", strict = false)
public class MEBSQueryTradeRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.QUERY_TRADE.getAction();

	/**
	 * 交易汇总信息 请求
	 * 
	 * @param cookdata
	 */
	public MEBSQueryTradeRequest(String cookdata) {
		super(COMMAND_NAME, cookdata);
	}

}
