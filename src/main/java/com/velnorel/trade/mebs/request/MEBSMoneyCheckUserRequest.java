package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 檢查用戶是否開通資金賬戶
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSMoneyCheckUserRequest extends MEBSUserRequest {
	/**
	 * Resolved once from the registry at class load.
	 */
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.MONEY_CHECK_USER.getAction();

	/**
	 * 檢查用戶是否開通資金賬戶
	 * 
	 * @param cookData
	 */
	public MEBSMoneyCheckUserRequest(String cookData) {
		super(COMMAND_NAME, cookData);
		// The fourth part of cookData becomes MODULE_ID, which has no default and stays null if
		// that part is null.
		this.moduleId = ExchangeRegistry.getFourthPart(cookData); // modleId是用來
																															// 區分商品 的
	}

	@Element(name = "MODULE_ID")
	@Path("REQ")
	private String moduleId;

	/**
	 * The trade check shares the action name and keeps it in the registry's map, so this request
	 * looks up the money server by its own URL key.
	 */
	@Override
	public String getURL() {
		return ExchangeRegistry.getExchange(tradeName).getSrvURLMap().get(ExchangeRegistry.TradeRequest2.MONEY_CHECK_USER.getUrlKey());
	}
}
