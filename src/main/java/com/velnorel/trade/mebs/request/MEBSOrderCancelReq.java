/*
 * Cancels an order by sending the order number as ORDER_NO under REQ, alongside the uid and
 * session id from cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 撤单Request
 * 
 * 
 */

@Root(name = "MEBS_MOBILE")
public class MEBSOrderCancelReq extends MEBSUserRequest {
	public static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.ORDER_CANCEL.getAction();

	public MEBSOrderCancelReq(String cookData, String orderNo) {
		super(COMMAND_NAME, cookData);
		// The constructor always replaces the "0" initializer with the given order number.
		this.orderNo = orderNo;
	}

	@Element(name = "ORDER_NO")
	@Path("REQ")
	private String orderNo = "0";
}
