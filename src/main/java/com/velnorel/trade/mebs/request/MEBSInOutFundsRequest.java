/*
 * Moves funds in or out. Besides the base user and session fields from cookData, it sends
 * direction, bank number, amount, fund password and bank password under REQ, under the short
 * element names TYPE, B_I, M, F_P and B_P.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 出入金接口
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSInOutFundsRequest extends MEBSUserRequest {
	private static final String COMMAND_NAME = ExchangeRegistry.TradeRequest2.IN_OUT_FUNDS.getAction();

	/**
	 * 出入金接口
	 * 
	 * @param cookData
	 * @param type
	 * @param bankNo
	 * @param balance
	 * @param fundPwd
	 * @param bankPwd
	 */
	public MEBSInOutFundsRequest(String cookData, String type, String bankNo, double balance, String fundPwd, String bankPwd) {
		super(COMMAND_NAME, cookData);
		this.type = type;
		this.bankNo = bankNo;
		// The double is written to the M element as given, and this class does no range or sign
		// check on it.
		this.balance = balance;
		this.fundPwd = fundPwd;
		this.bankPwd = bankPwd;
	}

	@Element(name = "TYPE")
	@Path("REQ")
	private String type;// 1入金，2出金

	@Element(name = "B_I")
	@Path("REQ")
	private String bankNo;// 銀行號

	@Element(name = "M")
	@Path("REQ")
	private double balance;// 余额

	@Element(name = "F_P")
	@Path("REQ")
	private String fundPwd;// 資金密碼

	@Element(name = "B_P")
	@Path("REQ")
	private String bankPwd;// 銀行密碼

}
