/*
 * Writes MEBS requests and reads MEBS replies with Simple XML to check their tag layout and their
 * conversion into an account value. It also checks that the two check-user requests build their
 * URLs from a registered exchange's server map. The class-level setup loads the exchange registry
 * before any request class is touched.
 */
package com.velnorel.trade.mebs.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnorel.trade.mebs.request.MEBSCheckUserRequest;
import com.velnorel.trade.mebs.request.MEBSLogonReq;
import com.velnorel.trade.mebs.request.MEBSMoneyCheckUserRequest;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

import app.exchange.ExchangeRegistry;
import backend.MebsExchange;

import java.io.StringWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.Verbosity;

/**
 * The MEBS XML is written and read the way app.callback.XmlCachedRequest does it.
 */
public class MebsXmlTest {

	@BeforeClass
	public static void loadRegistryFirst() {
		// The app loads the exchange registry before it builds a request. Loading the request's
		// action enum first fails inside the registry's static block (a class-init cycle).
		assertNotNull(ExchangeRegistry.tradeCategory);
	}

	private Serializer persister() {
		// An indent of 0 writes the XML with no line breaks or indentation, so the assertions can
		// match runs of adjacent tags.
		return new Persister(new TreeStrategy(), new Format(0, Verbosity.LOW));
	}

	@Test
	public void logonRequestIsWrittenUnderReq() throws Exception {
		StringWriter out = new StringWriter();
		persister().write(new MEBSLogonReq("EX1", "8001", "secret", "1234"), out);
		String xml = out.toString();
		// The root is MEBS_MOBILE, wrapping a REQ element whose name attribute is user_login.
		assertTrue(xml, xml.startsWith("<MEBS_MOBILE><REQ name=\"user_login\">"));
		assertTrue(xml, xml.contains("<U>8001</U><PASSWORD>secret</PASSWORD><IC>1234</IC><RANDOM_KEY></RANDOM_KEY>"));
	}

	@Test
	public void tradeAndMoneyChecksGoToTheirOwnServers() {
		Exchange exchange = new Exchange();
		exchange.setTradeName("EX1");
		exchange.setSrvURLMap(MebsExchange.srvUrlMap("http://h", "EX1"));
		ExchangeRegistry.registerExchange(exchange);
		assertEquals("http://h/mebs/EX1/trade", new MEBSCheckUserRequest("8001#5#EX1#99").getURL());
		assertEquals("http://h/mebs/EX1/money", new MEBSMoneyCheckUserRequest("8001#5#EX1#99").getURL());
	}

	@Test
	public void logonReplyIsReadIntoAnAccount() throws Exception {
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<MEBS_MOBILE type=\"CE\"><REP name=\"user_login\"><RESULT><RETCODE>5</RETCODE>"
				+ "<MESSAGE>登录成功</MESSAGE><MODULE_ID>99</MODULE_ID><EXTRA>x</EXTRA></RESULT></REP></MEBS_MOBILE>";
		// Passing false reads non-strictly, so the unmapped EXTRA element and the root's type
		// attribute are skipped instead of failing the read.
		MEBSLogonRep rep = persister().read(MEBSLogonRep.class, reply, false);
		assertEquals(Long.valueOf(5), rep.getRetCode());
		assertEquals("登录成功", rep.getMessage());
		CheckUserPasswdVo vo = rep.toVo("EX1", "8001");
		assertEquals("8001", vo.getAccountContent());
		// The token joins the account 8001, the return code 5, the trade name EX1 and the module
		// id 99 with '#'.
		assertEquals("8001#5#EX1#99", vo.getUserToken());
	}
}
