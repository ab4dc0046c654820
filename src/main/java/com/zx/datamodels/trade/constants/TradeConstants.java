/*
 * Shared trade constants: system keys, session-invalid codes, trade-type strings, a cookie
 * separator, buy and sell codes, and a set of order status strings.
 */
package com.zx.datamodels.trade.constants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TradeConstants {
	
	public static final String JW_SYS = "jw";
	public static final String HS_SYS = "hs";
	public static final String ZC_SYS = "zd";
			
	public static final String SESSION_INVALID_CODE = "-201"; 
	public static final String ZYH_SESSION_INVALID_CODE = "-101";  //session失效
	
	public static final String TRADE_TYPE_APP = "app";
	public static final String TRADE_TYPE_CLIENT = "client";
	public static final String TRADE_TYPE_DIRECCT = "direct";
	
	public static final String COOKIE_SEPERATOR = ";";
	
	/**
	 * These codes share their values, 1 and 2, with HSConstants.BUSINESS_TYPE_BUY and
	 * BUSINESS_TYPE_SALE.
	 */
	public static final int BUY_CODE = 1;
	public static final int SALE_CODE = 2;
	
	public static final Set<String> REVOCABLE_ORDER_STATUS_SET;
	static 
	 {
		 // The raw set is filled, then wrapped as unmodifiable, so any later add throws
		 // UnsupportedOperationException. Membership is an exact string match, so "07" is not
		 // found.
		 Set tmp = new HashSet();
		 tmp.add("0");
		 tmp.add("1");
		 tmp.add("2");
		 tmp.add("7");
		 REVOCABLE_ORDER_STATUS_SET = Collections.unmodifiableSet(tmp);
	 }


}
