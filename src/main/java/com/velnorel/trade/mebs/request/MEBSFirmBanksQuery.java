/*
 * Queries the firm's bound bank accounts. User and session come from cookData through the base
 * class, and the constructor always sets the TYPE element under REQ to "0".
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 綁定銀行卡賬號接口
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSFirmBanksQuery extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.FIRM_BANKS_QUERY.getAction();
	/**
	 * 綁定銀行卡賬號接口
	 * 
	 * @param cookData
	 */
	public MEBSFirmBanksQuery(String cookData) {
		super(COMMAND_NAME, cookData);
		this.type = "0";
	}

	@Element(name = "TYPE")
	@Path("REQ")
	private String type = "";

}
