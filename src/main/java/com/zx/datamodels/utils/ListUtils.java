/*
 * Converts a list of numeric strings into a list of Long values.
 */
package com.zx.datamodels.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List的转换
 */
public class ListUtils {

	/**
	 * String类型转换为Long型List
	 */
	public final static List<Long> convertToLongList(List<String> stringList) {
		List<Long> longList = null;
		// Null or empty input yields a new empty list, never null.
		if (stringList != null && !stringList.isEmpty()) {
			longList = new ArrayList<Long>();
			for (String string : stringList) {
				// A non-numeric or null string throws NumberFormatException and stops the
				// conversion.
				longList.add(Long.valueOf(string));
			}
		} else {
			longList = new ArrayList<Long>();
		}
		return longList;
	}
}
