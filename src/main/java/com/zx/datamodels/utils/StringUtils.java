package com.zx.datamodels.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
	private static final Pattern HTML_TAG = Pattern.compile("<[^>]+>");

	/**
	 * True for null and "". A string of spaces is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True for null, "" and strings made only of whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True when the string is one or more digits 0-9 only: "123" yes; "", "-1", "1.5" and null no.
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	/**
	 * Returns defaultStr when str is null or "".
	 */
	public static String defaultIfEmpty(String str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}

	/**
	 * Splits "a,b,,c" into [a, b, c]: each part is trimmed and empty parts are dropped. Null or
	 * blank input gives an empty list.
	 */
	public static List<String> splitToListByComma(String str) {
		List<String> list = new ArrayList<String>();
		if (isBlank(str)) {
			return list;
		}
		for (String part : str.split(",")) {
			String item = part.trim();
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 去掉HTML标签: removes every tag such as "<p>" or "<img src=x/>" and trims the rest. Null
	 * stays null.
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return null;
		}
		return HTML_TAG.matcher(html).replaceAll("").trim();
	}

}
