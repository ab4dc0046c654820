/*
 * Queries the quote for a single commodity. The base class fills user and session from cookData,
 * and the constructor's commodityId becomes the COMMODITY_ID element under REQ.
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
public class MEBSCommodityDataQueryRequest extends MEBSUserRequest {
	/**
	 * Read once from the registry when the class loads. The value is both the REQ name attribute
	 * and the key the base class uses to find the server URL.
	 */
	private static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.COMMODITY_DATA_QUERY.getAction();

	/**
	 * 获得某个商品具体行情
	 * 
	 * @param cookData
	 *          用户登录数据
	 * @param commodityId
	 *          商品代码
	 */
	public MEBSCommodityDataQueryRequest(String cookData, String commodityId) {
		super(COMMAND_NAME, cookData);
		this.commodityId = commodityId;
	}

	@Element(name = "COMMODITY_ID")
	@Path("REQ")
	private String commodityId = "";// 商品代码
}
