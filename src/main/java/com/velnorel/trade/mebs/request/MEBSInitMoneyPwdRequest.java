/*
 * Initializes the fund password. It carries only the INIT_MONEY_PWD action plus the uid and
 * session id that the base class reads from cookData.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Root;

/**
 * 资金账户中心里点初始化密码
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSInitMoneyPwdRequest extends MEBSUserRequest {
	private static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.INIT_MONEY_PWD.getAction();

	/**
	 * 資金帳戶
	 * 
	 * @param cookData
	 */
	public MEBSInitMoneyPwdRequest(String cookData) {
		super(COMMAND_NAME, cookData);
	}
}
