/*
 * Queries commodities with the QUERY_COMMODITYREQ action from either constructor. One constructor
 * leaves COMMODITY_ID at its initial value, and the other sets it to a given code.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 获得某个商品行情
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSCommodityQueryRequest extends MEBSUserRequest {
	private static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.QUERY_COMMODITYREQ.getAction();

	/**
	 * 商品列表查询
	 * 
	 * @param cookData
	 *          用户登录数据
	 */

	public MEBSCommodityQueryRequest(String cookData) {
		// With no code given, COMMODITY_ID keeps its field initializer.
		super(COMMAND_NAME, cookData);
	}

	/**
	 * 获得某个商品具体行情
	 * 
	 * @param action
	 * @param cookData
	 *          用户登录数据
	 * @param commodityId
	 *          商品代码
	 */
	public MEBSCommodityQueryRequest(String action, String cookData, String commodityId) {
		super(COMMAND_NAME, cookData);
		this.commodityId = commodityId;
	}

	@Element(name = "COMMODITY_ID")
	@Path("REQ")
	private String commodityId = "";// 商品代码

}
