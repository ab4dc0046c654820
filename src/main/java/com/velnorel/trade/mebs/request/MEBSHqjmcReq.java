/*
 * Sends the HQJMC action with user id, trading password and market number under REQ. It extends
 * MEBSRequest directly, so it takes the exchange name itself instead of cookData and sends no
 * session id.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 取商品代码 Request,用于用户登录
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSHqjmcReq extends MEBSRequest {
	public static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.HQJMC.getAction();

	public MEBSHqjmcReq(String tradeName, String uid, String jymm) {
		super(tradeName, COMMAND_NAME);
		// The SCBH market number is looked up from the exchange registered under tradeName.
		this.market = ExchangeRegistry.getExchange(tradeName).getGnntMarketId();
		this.uid = uid;
		this.jymm = jymm;
	}

	@Element(name = "JYYBH")
	@Path("REQ")
	private String uid; // 用户ID

	@Element(name = "JYMM")
	@Path("REQ")
	private String jymm; // 交易密码

	@Element(name = "SCBH")
	@Path("REQ")
	private String market; // 市场编号

}
