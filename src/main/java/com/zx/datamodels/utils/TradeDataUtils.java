/*
 * Enriches an Exchange whose trade system is "jw" and trade type is "client": its download-URL
 * field is parsed into a map of server URLs, and its comma-separated spare field supplies market
 * and interval settings. Other exchanges pass through unchanged, and the same object is mutated
 * and returned.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.market.bean.entity.Exchange;

import java.util.HashMap;
import java.util.Map;

public class TradeDataUtils {

	public static Exchange toJwClientExch(Exchange exchange) {
		if("jw".equals(exchange.getTradeSys()) && "client".equals(exchange.getTradeType())){
			Map<String, String> srvURLs = getSrvURLs(exchange.getTradeAndroidDownloadUrl());
			exchange.setSrvURLMap(srvURLs);

			// Only the values at indexes 2, 3 and 4 are used, and only when at least five values
			// exist; with "a,b,7,30,2" the gnnt id is "7" and "30" and "2" go to safeParseInt.
			String[] configs = exchange.getTradeSpare1().split(",");
			if(configs.length >= 5){
				exchange.setGnntMarketId(configs[2]);
				exchange.setCommidityInterval(ParseUtils.safeParseInt(configs[3]));
				exchange.setMarketId(ParseUtils.safeParseInt(configs[4]));
			}
		}
		return exchange;
	}

	private static Map<String, String> getSrvURLs(String str) {

		Map<String, String> result = new HashMap<String, String>();
		
		// A value with no "=" is stored whole under the key DEFAULT, including null.
		if(str == null || !str.contains("=")){
			result.put("DEFAULT", str);
			return result;
		}

		String[] urls = str.split(",");
		for (String entry : urls) {
			// Each comma-separated entry is key=value; a key such as "a-b" maps both a and b to
			// the value, entries with no value are skipped, and a later key overwrites an earlier
			// one.
			String[] part = entry.split("=");
			if(part.length < 2){
				continue;
			}
			
			String key = part[0];
			String value = part[1];

			if(key.contains("-")){
				String[] translations = key.split("-");
				for (String tran : translations) {
					result.put(tran, value);
				}
			}else{
				result.put(key, value);
			}
		}
		return result;
	}


}
