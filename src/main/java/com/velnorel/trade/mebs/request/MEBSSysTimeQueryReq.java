/*
 * Queries the system time, adding three elements under REQ to the base user fields. The field cuLg
 * is serialized as LAST_ID, tdCnt as TD_CNT, and culg as CU_LG with the value "1".
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 请求系统时间 Request
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSSysTimeQueryReq extends MEBSUserRequest {
	private static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.SYS_TIME_QUERY.getAction();

	public MEBSSysTimeQueryReq(String cookData) {
		super(COMMAND_NAME, cookData);
	}

	@Element(name = "LAST_ID")
	@Path("REQ")
	private String cuLg = "";

	@Element(name = "TD_CNT")
	@Path("REQ")
	private String tdCnt = "";

	@Element(name = "CU_LG")
	@Path("REQ")
	private String culg = "1";// 请求系统时间标记，固定为1

}
