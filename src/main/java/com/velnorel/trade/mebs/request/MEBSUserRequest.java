/*
 * Serves as the base for requests that carry login data. It splits cookData through
 * ExchangeRegistry into uid, session id and exchange name, and serializes the first two as U and
 * S_I under REQ.
 */
package com.velnorel.trade.mebs.request;

import app.exchange.ExchangeRegistry;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * 需要用户登录数据才能请求的Request
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSUserRequest extends MEBSRequest {

	public MEBSUserRequest(String action, String cookData) {
		// Java requires the super call to come first, so the exchange name is taken from
		// cookData's third part inline, and the uid and session id are assigned after it.
		super(ExchangeRegistry.getThirdPart(cookData), action);
		this.uid = ExchangeRegistry.getFirstPart(cookData);
		this.sessionId = ExchangeRegistry.getSecondPart(cookData);
	}

	@Element(name = "U")
	@Path("REQ")
	String uid = "";

	@Element(name = "S_I")
	@Path("REQ")
	String sessionId = "";

	public String getUid() {
		return uid;
	}

	public String getSessionId() {
		return sessionId;
	}

}
