/*
 * Rounds a float to two decimals by scaling by 100, rounding, then dividing back.
 */
package com.zx.datamodels.utils;

/**
 * 数学类
 */
public class MathUtils {

	/**
	 * 保留两位小数，四舍五入
	 */
	public static float trimPoint2(float input) {
		input = (float)Math.round(input*100) / 100;
		return input;
	}
	
}
