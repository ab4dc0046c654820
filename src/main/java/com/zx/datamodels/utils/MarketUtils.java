/*
 * Formats market figures for display and answers market-hours questions. The number helpers round
 * prices and percent changes to two places and scale large values by 万 (1e4) or 亿 (1e8), showing
 * "- -" for missing or zero values. The time checks read the system clock and compare "HH:mm:ss"
 * strings lexically against fixed trading windows chosen by market id. The remaining methods group
 * markets by exchange id and filter or join follow lists.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.market.bean.entity.ExchangeFollow;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketUtils {
	 
	
	public final static Double formatDouble(double d){
		
		// Rounds the shortest decimal form of the value, so 2.675 becomes 2.68.
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	/**
	 * Double转换为BigDecimal，并四舍五入取2位小数
	 */
	public static BigDecimal toBigDecimalScale2HalfUp(Double d) {
		// A null input gives zero with scale 0, not scale 2.
		if (d == null) {
			return new BigDecimal(0);
		}
		// new BigDecimal(d) starts from the exact binary value, so 2.675, stored slightly below,
		// rounds to 2.67 here while formatDouble gives 2.68.
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP);
	}
	
	public final static String formatDoubleString(double d){
		// One decimal in the default locale, e.g. 12.34 gives "12.3".
		return String.format("%.1f", d);
		
	}
	
	/**
	 * 根据市场代号和股票代码，生成股票
	 */
	public static String generateStockObjId(int marketId, String code) {
		// Market 5 and code "600000" give "5-600000".
		return String.format("%d-%s", marketId, code);
	}
	/**
	 * 转换成涨跌幅
	 */
	public static Double toChangeRateStr(Integer length,Double price) {
		// Gives price divided by length as a percent, rounded to two places, e.g. 3 over 200 gives
		// 1.5. A null input or a zero length returns null.
		return length != null 
				&& price != null && length !=0 ?
				MarketUtils.formatDouble(price / length * 100): null;
	}

	public static String toPercentage(Double rate) {
		// A rate of 0.1234 gives "12.3"; null returns null.
		return rate == null? null:String.format("%.1f", rate*100);
	}
	
	public static Double toStockZzdf(Double zrspj, Double zxj) {
		// Percent change from zrspj to zxj, e.g. 10 to 11 gives 10.0. A null input or a zero
		// base returns null.
		return zrspj != null && zxj != null && zrspj.doubleValue() != 0 ? MarketUtils
				.formatDouble(((zxj - zrspj) / zrspj) * 100) : null;
	}
	
	/**
	 * 转换为市值字符串 - - 或 999 或 2万 或 3亿
	 */
	public static String toTotalValueStrWithNoPrefixNoFloat(Double processTotalValue) {
		String result = "- -";

		// Values above 1e8 are shown in 亿 and values above 1e4 in 万; smaller ones, including all
		// negatives, are not scaled.
		if (processTotalValue != null && processTotalValue != 0) {
			String unit = "";
			if (processTotalValue > 1.0e8) {
				processTotalValue = processTotalValue / 1.0e8;
				unit = "亿";
			} else if (processTotalValue > 1.0e4) {
				processTotalValue = processTotalValue / 1.0e4;
				unit = "万";
			}
			// DecimalFormat rounds half-even by default, so 25,000 gives "2万" while 35,000 gives
			// "4万".
			DecimalFormat df = new DecimalFormat("0");
			result = df.format(processTotalValue) + unit;
		}
		return result;
	}
	
	
	/**
	 * 转换为市值字符串 - - 或 999.0 或 1.9万  或 2.5亿
	 */
	public static String toTotalValueStrWithNoPrefixOneFloat(Double processTotalValue) {
		String result = "- -";
		
		if (processTotalValue != null && processTotalValue != 0) {
			String unit = "";
			if (processTotalValue > 1.0e8) {
				processTotalValue = processTotalValue / 1.0e8;
				unit = "亿";
			} else if (processTotalValue > 1.0e4) {
				processTotalValue = processTotalValue / 1.0e4;
				unit = "万";
			} 
			// One decimal, e.g. 123,456,789 gives "1.2亿".
			DecimalFormat df = new DecimalFormat("0.0");
			result = df.format(processTotalValue) + unit;
		}
		return result;
	}
	
	/**
	 * 转换为市值字符串 - - 或 999.00 或 1.90万 或 2.55亿
	 */
	public static String toTotalValueStrWithNoPrefix(Double processTotalValue) {
		String result = "- -";
		
		if (processTotalValue != null && processTotalValue != 0) {
			String unit = "";
			if (processTotalValue > 1.0e8) {
				processTotalValue = processTotalValue / 1.0e8;
				unit = "亿";
			} else if (processTotalValue > 10000000) {
				processTotalValue = processTotalValue / 1.0e8;
				unit = "亿";
			} else if (processTotalValue > 1.0e4) {
				processTotalValue = processTotalValue / 1.0e4;
				unit = "万";
			}
			DecimalFormat df = new DecimalFormat("0.00");
			result = df.format(processTotalValue) + unit;
		}
		return result;
	}
	
	
	
	/**
	 * 转换为市值字符串 - - 或 999.00 或 1.90万 或 2.55亿
	 */
	public static String toTotalValueStrWithNoPrefix(Integer shareVolume,
			Double processPrice) {
		// The price is truncated to an int before the check, so a price below 1, such as 0.5,
		// returns "- -" even with shares present.
		if (shareVolume != null && processPrice != null && shareVolume != 0
				&& processPrice.intValue() > 0) {
			return toTotalValueStrWithNoPrefix(shareVolume * processPrice);
		}
		return "- -";
	}

	
	/**
	 * 转换为市值字符串 市值：-- 或 市值：999.00 或 市值：1.90万 或 市值：2.55亿
	 */
	public static String toTotalValueStr(int shareVolume, double processPrice) {
		String rtnStr = "市值：--";
		double processTotalValue = 0.0d;
		String unit = "";
		// A zero volume or a non-positive price leaves the default text. Otherwise, e.g., 20,000
		// shares at 10.5 give 210,000 and then "市值：21.00万".
		if (shareVolume == 0 || processPrice <= 0) {
		} else {
			processTotalValue = shareVolume * processPrice;
			DecimalFormat df = new DecimalFormat("0.00");
			if (processTotalValue > 1.0e8) {
				processTotalValue = processTotalValue / 1.0e8;
				unit = "亿";
			} else if (processTotalValue > 1.0e4) {
				processTotalValue = processTotalValue / 1.0e4;
				unit = "万";
			}
			rtnStr = "市值：" + df.format(processTotalValue) + unit;
		}
		return rtnStr;
	}
	
	/**
	 * 过滤自己关注的行情
	 */
	public static List<MarketPriceHD> filterMarketPrice(List<MarketPriceHD> markets,String followMarkets) {
		List<MarketPriceHD> followMarketPrice = new ArrayList<MarketPriceHD>();
		if (StringUtils.isEmpty(followMarkets)) {
			return followMarketPrice;
		} else {
			// followMarkets is a comma list of market ids compared as exact strings, so " 5" does
			// not match 5. Kept entries follow the order of markets, and an id listed twice adds
			// its entries twice.
			String[] followMarekt = followMarkets.split(",");
			for (MarketPriceHD marketPrice : markets) {
				for (String mark : followMarekt) {
					if (mark.equals(String.valueOf(marketPrice.getMarket()))) {
						followMarketPrice.add(marketPrice);
					}
				}
			}
		}
		return followMarketPrice;
	}
	

	/**
	 * 判断time是否在begin和end时间段内（含两端）
	 */
	public static boolean between(String begin, String end, String time) {
		// The comparison is lexical, so it only works when all three strings share a fixed-width
		// layout.
		return end.compareTo(time) >= 0 && begin.compareTo(time) <= 0;
	}
	
	/**
	 * 判断每周开市日
	 */
	public static boolean isMarketOpenOnDayOfWeek(int marketId){
		boolean isHaveNoShowTime = false;
		Calendar cale = Calendar.getInstance();
		// Gives 0 for Sunday through 6 for Saturday.
		int dayOfWeek = cale.get(Calendar.DAY_OF_WEEK)-1;
		// For markets 5 and 6 every day but Saturday passes; for any other id the check is always
		// true, since the value never reaches 7.
		if((marketId == 6) || (marketId == 5)){
			isHaveNoShowTime = dayOfWeek < 6;
		} else {
			isHaveNoShowTime = dayOfWeek < 7;
		}
		return isHaveNoShowTime;
	}
	
	/**
	 * 按星期和当前时间判断市场是否开市
	 */
	public static boolean isMarketOpen(int marketId) {
		boolean marketOpen = false;
		try {
			Date now = new Date();

			// The windows below are written as "HH:mm:ss" strings, so this format must match them
			// for the lexical comparison to hold.
			String time = DateUtil.toString(now, DateUtil.hmsDash.get());
			//周日休市
			
			Calendar cale = Calendar.getInstance();
			int dayOfWeek = cale.get(Calendar.DAY_OF_WEEK) - 1;
			// Sunday closes every market. Markets 12, 11, 5, 6 and 17 also close on Saturday,
			// while other ids trade in their windows on all six other days.
			if (dayOfWeek != 0) {
				if (marketId == 12){
					if (dayOfWeek < 6) {
						// These bounds are five characters long, so against "HH:mm:ss" times the
						// window runs from 19:00:00 up to 20:59:59; 21:00:00 sorts after "21:00".
						marketOpen = between("19:00","21:00",time);
					}
				}else if (marketId == 11) {
					
					if (dayOfWeek < 6) {
						marketOpen = between("09:30:00","11:30:00",time) || between("13:30:00","15:30:00",time);
					}
				} else {
					if ((marketId == 6) || (marketId == 5) || (marketId == 17)) {
						if (dayOfWeek < 6) {
							marketOpen = between("09:30:00","11:30:00",time) || between("13:00:00","15:00:00",time);
						}
					} else {

						if (dayOfWeek < 7) {
							marketOpen = (between("09:30:00","11:30:00",time) || between("13:00:00","15:00:00",time));
						}
					}
				}
			}


		} catch (Exception e) {
			// Any failure, such as in formatting, is printed and the market is reported closed.
			e.printStackTrace();

		}
		return marketOpen;
	}
	/**
	 * 当前时间是否需要自动刷新
	 */
	public static boolean marketNeedAutoRefresh(){
		Date now = new Date();
		String time = DateUtil.toString(now, DateUtil.hmsDash.get());
		//周日休市
		boolean needAutoReFresh = false;
		Calendar cale = Calendar.getInstance();
		int dayOfWeek = cale.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek != 0) {
			// Applies Monday to Saturday in 09:30–11:30 and 13:00–15:30, whatever the market.
			needAutoReFresh = (between("09:30:00","11:30:00",time) || between("13:00:00","15:30:00",time));
		}
		return needAutoReFresh;

	}

	public static String convertExchangeFollowToString(List<ExchangeFollow> exchangeFollowList){
		StringBuffer stringBuffer = new StringBuffer();
		// Joins exchange ids with commas and no trailing comma, e.g. ids 3 and 7 give "3,7"; an
		// empty list gives "".
		for (int i = 0; i < exchangeFollowList.size(); i++) {
			ExchangeFollow stock = exchangeFollowList.get(i);
			stringBuffer.append(stock.getExchangeId());
			if (i != exchangeFollowList.size() - 1) {
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}
	public static Map<Integer, List<Integer>> toExchMarketMap(List<Market>markets){
		Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		for(Market market:markets){
			// Markets without an exchange id are skipped; within each exchange, ids keep the input
			// order.
			if(market.getExchangeId() != null){
				List<Integer> marketIds = map.get(market.getExchangeId());
				if (marketIds == null) {
					marketIds = new ArrayList<Integer>(2);
				}
				marketIds.add(market.getMarketId());
				map.put(market.getExchangeId(), marketIds);
			}
		}
		return map;
	}
	
	
	public static Map<String,List<Integer>> toTradeMarketMap(List<Exchange> exchanges,List<Market>markets){
		//市场和交易商的映射
		Map<Integer, List<Integer>> tradeMap = new HashMap<Integer, List<Integer>>();
		// Unlike toExchMarketMap, markets with a null exchange id are grouped under a null key.
		for (Market market : markets) {
			Integer exchangeId = market.getExchangeId();
			List<Integer> marketIds = tradeMap.get(exchangeId);
			if (marketIds == null) {
				marketIds = new ArrayList<Integer>(2);
			}
			marketIds.add(market.getMarketId());
			tradeMap.put(exchangeId, marketIds);
		}
		
		//交易类型为direct的市场
		Map<String, List<Integer>> directTradeMap = new HashMap<>();
		for(Exchange exchange : exchanges){
			// Keeps only exchanges with trading switched on and trade type "direct", keyed by
			// trade name. An exchange with no markets maps to null, and when two exchanges share a
			// name the last one wins.
			if(Boolean.TRUE.equals(exchange.getTradeEnabled()) && "direct".equals(exchange.getTradeType())){
				List<Integer> marketIds = tradeMap.get(exchange.getExchangeId());
				String exchangeName = exchange.getTradeName();
				directTradeMap.put(exchangeName, marketIds);
			}
		}
		return directTradeMap;
	}

	public static void main(String[] args) {
		
		// Prints whether auto refresh applies at the current moment.
		boolean need = MarketUtils.marketNeedAutoRefresh();
		System.out.println(need);
		
		
	}
	
	
	
}
