/*
 * Sends the check-user action with one extra MODULE_ID element under REQ.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

/**
 * 檢查用戶是否開通資金賬戶
 * 
 * 
 */
public class MEBSCheckUserRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.CHECK_USER.getAction();

	/**
	 * 檢查用戶是否開通資金賬戶
	 * 
	 * 
	 * @param cookData
	 */
	public MEBSCheckUserRequest(String cookData) {
		super(COMMAND_NAME, cookData);
		// The module id is the fourth part of the same cookData string whose first three parts
		// give the uid, session id and exchange name.
		this.moduleId = ExchangeRegistry.getFourthPart(cookData); // modleId是用來
																																// 區分商品 的
	}

	@Element(name = "MODULE_ID")
	@Path("REQ")
	private String moduleId = "";
}
