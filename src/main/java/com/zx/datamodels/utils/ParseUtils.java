/*
 * Converts strings into numbers, date integers and short bank names without throwing for common
 * bad input: empty input or a failed parse gives 0. Date strings in "yyyy-MM-dd HH:mm:ss" become
 * yyyyMMdd or HHmmss integers, numbers may carry a 万 or 亿 suffix, and bank names map through a
 * fixed read-only table.
 */
package com.zx.datamodels.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParseUtils
{
	private static Map<String, String> BANK_NAME_MAP;
	
	static
	{
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("中国建设银行", "建设银行");
		map.put("浦发银行存管", "浦发存管");
		
		// The table is wrapped read-only after it is filled, so lookups cannot alter it.
		BANK_NAME_MAP =  Collections.unmodifiableMap(map);
	}
	
    public static int jwTimeToDate(String jwTime) {
        if (!StringUtils.isEmpty(jwTime)) {
            // New formatters on each call avoid sharing a SimpleDateFormat, which is not safe to
            // share across threads.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd");
            try {
                // "2016-11-11 09:30:00" gives 20161111; unparsable text prints the error and falls
                // through to 0.
                return Integer.valueOf(outputFormat.format(inputFormat.parse(jwTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int jwTimeToTime(String jwTime) {
        if (!StringUtils.isEmpty(jwTime)) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("HHmmss");
            try {
                // The same input gives 93000, because the leading zero is lost in the integer.
                return Integer.valueOf(outputFormat.format(inputFormat.parse(jwTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

	/**
	 * 安全地解析为double
	 */
	public static double safeParseDouble(String str) {
		double out = 0;
		// Null, empty or non-numeric text returns 0 without logging.
		if (!StringUtils.isEmpty(str)) {
			try {
				out = Double.parseDouble(str);
			} catch (NumberFormatException e) {

			}
		}
		return out;
	}

    /**
     * 安全地解析可能带有“万”或“亿”单位的数字
     */
    public static double safeParseDoubleContainsChinese(String str)
    {
        if (str == null || str.isEmpty()) {
            return 0.0;
        }
        // Only the text before the first 万 is parsed, e.g. "1.5万" gives 15000.0. A string holding
        // both units is handled as 万.
        if (str.contains("万")) {
            int index = str.indexOf("万");
            String temp = str.substring(0, index);
            return (safeParseDouble(temp) * 10000);
        } else if (str.contains("亿")) {
            int index = str.indexOf("亿");
            String temp = str.substring(0, index);
            // "3亿" gives 3e8.
            return (safeParseDouble(temp) * 10000 * 10000);
        }
        return safeParseDouble(str);
    }

	/**
	 * 安全的转换为int
	 */
	public static int safeParseInt(String str) {
		int result = 0;
		if (str == null || str.isEmpty()) {
			return result;
		}
		try {
			// 有的时候会传回“300.00”这样的
			if (str.contains(".")) {
				// Fractions are truncated toward zero, e.g. "300.99" gives 300, and values outside
				// the int range clamp to its limits.
				result = (new Double(Double.parseDouble(str))).intValue();
			} else {
				// Digits outside the int range throw NumberFormatException, which is caught, so
				// the result stays 0.
				result = Integer.valueOf(str);
			}

		} catch (NumberFormatException exception) {
			exception.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 安全的转换为long
	 */
	public static long safePaseLong(String str) {
		long result = 0;
		if (str == null || str.isEmpty()) {
			return result;
		}
		try {
			// 有的时候会传回“300.00”这样的
			if (str.contains(".")) {
				// Same truncation and clamping as safeParseInt, using the long range.
				result = (new Double(Double.parseDouble(str))).longValue();
			} else {
				result = Long.valueOf(str);
			}

		} catch (NumberFormatException exception) {
			exception.printStackTrace();
		}
		return result;
	}

	/**
	 * 安全的解析float
	 */
	public static float safeParseFloat(String str) {
		float out = 0;
		if (!StringUtils.isEmpty(str)) {
			try {
				out = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * String转换为20161111这种形式<br/>
	 * 2016-11-11---->20161111<br/>
	 * 支持两种模式的转换
	 */
	public static int safeParseToIntDate(String date) {
		int out = 0;
		if (!StringUtils.isEmpty(date)){
			// Ten-character dashed dates lose their dashes, e.g. "2016-11-11" gives 20161111.
			// Other text is parsed directly, so "20161111" passes but "2016-1-1" fails the int
			// parse and gives 0.
			if (date.contains("-") && date.length() == 10){
				String[] split = date.split("-");
				if (split.length != 3) {
					// Ten characters that split into other than three parts, such as "20-16-11-1",
					// throw instead of returning 0.
					throw new RuntimeException("could not parse " + date
							+ " to date");
				}
				out = ParseUtils.safeParseInt(split[0] + split[1] + split[2]);
			}else {
				out = ParseUtils.safeParseInt(date);
			}
		}
		return out;
	}

	/**
	 * 四舍五入约分到2位小数
	 */
	public static double scale2RoundUp(double d) {
		// Rounds the shortest decimal form of the value, so 1.005 becomes 1.01.
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	/**
	 * 保留2位小数，取最近值，正好一半时向下舍
	 */
	public static double scale2RoundDown(double d) {
		// new BigDecimal(d) uses the exact binary value, so only exact ties round down: 0.125
		// gives 0.12, while 2.675, stored slightly lower, gives 2.67.
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
	}
	/**
	 * 取消左右两端的空格，null返回空串
	 */
	public static String trimToEmpty(String str) {
		if (str == null) {
			return "";
		}else {
			return str.trim();
		}
	}
	/**
	 * 转换银行名称为简称，无对应时原样返回
	 */
	public static String transBankName(String bankName) {
		// Exact match only; names not in the table, including null, come back unchanged.
		String temp = BANK_NAME_MAP.get(bankName);
		return temp != null ? temp : bankName;
	}
}
