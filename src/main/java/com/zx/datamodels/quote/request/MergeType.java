/*
 * Defines the int codes for weekly and monthly K-line merging.
 */
package com.zx.datamodels.quote.request;

/**
 * 缩放类型
 */
public final class MergeType {

	public static final int WEEK = 1;
	public static final int MONTH = 2;

	public static boolean isMergeDayK(int mergeType) {
		return (mergeType == WEEK || mergeType == MONTH);
	}
	
	public static String getName(int mergeType) {
		// Codes other than WEEK and MONTH fall through the switch and yield an empty string.
		String name = "";
		switch (mergeType) {
			case WEEK:
				name = "周K";
				break;
	
			case MONTH:
				name = "月K";
				break;
		}
		return name;
	}
}
