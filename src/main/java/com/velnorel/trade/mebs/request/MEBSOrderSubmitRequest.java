/*
 * Submits an order. The base class supplies uid, session and exchange from cookData, and the
 * constructor sets side, commodity code, price and quantity under REQ as BUY_SELL, COMMODITY_ID,
 * PRICE and QTY.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 委托下单
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSOrderSubmitRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.ORDER_SUBMIT.getAction();

	/**
	 * 委托下单
	 * 
	 * @param cookData
	 * @param buySell
	 * @param commodityId
	 * @param price
	 * @param qty
	 */
	public MEBSOrderSubmitRequest(String cookData, String buySell, String commodityId, String price, String qty) {
		super(COMMAND_NAME, cookData);
		this.buySell = buySell;
		this.commodityId = commodityId;
		// Price and quantity stay strings and are sent as given. This class neither parses nor
		// checks them, so their format is up to the caller.
		this.price = price;
		this.qty = qty;
	}

	@Element(name = "BUY_SELL")
	@Path("REQ")
	private String buySell = "2"; // 2买，3卖

	@Element(name = "COMMODITY_ID")
	@Path("REQ")
	private String commodityId;// 商品代码

	@Element(name = "PRICE")
	@Path("REQ")
	private String price;// 价格

	@Element(name = "QTY")
	@Path("REQ")
	private String qty;// 数量

}
