/*
 * Serves as the base of the MEBS requests, serializing under a MEBS_MOBILE root with the action as
 * the name attribute of REQ. The exchange name is kept for routing. The URL comes from the
 * registry by exchange and action, and the headers may add a User-Agent taken from that exchange's
 * server map.
 */
package com.velnorel.trade.mebs.request;

import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.request.XmlRequest;

import app.exchange.ExchangeRegistry;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Request 请求基类
 * 
 * 
 */
@Root(name = "MEBS_MOBILE")
public class MEBSRequest extends XmlRequest {
	@Attribute(name = "name")
	@Path("REQ")
	protected String action;

	/**
	 * This field has no annotation, so Simple XML leaves it out of the body. In this class it
	 * serves only the URL and header lookups.
	 */
	protected String tradeName;

	public MEBSRequest(String tradeName, String action) {
		this.tradeName = tradeName;
		this.action = action;
	}

	public String getURL() {
		return ExchangeRegistry.getServerUrl(tradeName, action);
	}

	@Override
	public Map<String, String> getHeaders() {
		String userAgent = ExchangeRegistry.getExchange(tradeName).getSrvURLMap().get("user_agent");
		Map<String, String> map = new HashMap<String, String>();
		// When the user_agent entry fails the isEmpty check, the map is returned empty and no
		// User-Agent header is sent.
		if (!StringUtils.isEmpty(userAgent)) {
			map.put("User-Agent", userAgent);
		}
		return map;
	}
}
