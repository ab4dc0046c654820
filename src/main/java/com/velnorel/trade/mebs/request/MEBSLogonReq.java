/*
 * Logs a user on. Like HQJMC, it extends MEBSRequest directly with an explicit exchange name, and
 * it sends user id, password, security code and RANDOM_KEY under REQ.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 用户登录Request
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSLogonReq extends MEBSRequest {
	public static String COMMAND_NAME = ExchangeRegistry.TradeRequest2.LOGIN.getAction();

	public MEBSLogonReq(String tradeName, String uid, String password, String ic) {
		super(tradeName, COMMAND_NAME);
		this.uid = uid;
		this.password = password;
		this.ic = ic;
		// RANDOM_KEY is set here to the same value it was initialized with, so each logon sends it
		// with that value.
		this.randomKey = "";
	}

	@Element(name = "U")
	@Path("REQ")
	private String uid = ""; // 用户ID

	@Element(name = "PASSWORD")
	@Path("REQ")
	private String password = ""; // 客户密码

	@Element(name = "IC")
	@Path("REQ")
	private String ic = ""; // 安全码

	@Element(name = "RANDOM_KEY")
	@Path("REQ")
	private String randomKey = "";

}
