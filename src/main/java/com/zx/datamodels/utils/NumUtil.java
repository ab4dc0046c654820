/*
 * Formats amounts and counts into short strings scaled by 万 and 亿, and rounds floats and doubles
 * to a chosen scale through BigDecimal.
 */
package com.zx.datamodels.utils;

import java.math.BigDecimal;

/**
 * 
 * 算术运算函数
 * 
 * 
 */
public class NumUtil
{
    public static String format(double d)
    {
        String result;
        if (d > 1.0e8) 
        {
            // Divides by 1e6, rounds, then divides by 100, keeping two decimals of 亿, e.g.
            // 123,456,789 gives "1.23亿".
            result = (double)(Math.round(d / 1000000d)) / 100d + "亿";
        }
        else if (d > 10000) 
        {
            // 12,345 gives "1.23万", but trailing zeros are not padded, so 20,000 gives "2.0万".
            result = (double)(Math.round(d / 100d)) / 100d + "万";
        } 
        else 
        {
            result = (double)(Math.round(d * 100d)) / 100d + "";
        }
        return result;
    }

    /**
     * 格式化次数，按亿、万、千取整
     */
    public static String formatFrequency(int i)
    {
        // Integer division truncates before Math.round, so 19,999 gives "1万次". The bounds are
        // strict, so exactly 100,000,000 gives "10000万次".
        return i > 1.0e8 ? String.format("%d%s", Math.round(i/100000000), "亿次")
                : i > 1.0e4 ? String.format("%d%s", Math.round(i/10000), "万次")
                        : i > 1.0e3 ? String.format("%d%s", Math.round(i / 1000), "千次")
                                : String.format("%d%s", i, "次");
    }

    /**
     * 格式化浮点数字
     * 
     * @param value: 需要格式化的数字
     * @param scale: 小数位数
     */
    public static float toFixed(float value, int scale)
    {
        // NaN, infinity and zero return 0, since the BigDecimal constructor throws on NaN or
        // infinity.
        if (Float.isNaN(value) || Float.isInfinite(value) || value == 0) {
            return 0;
        } else {
            // new BigDecimal(value) uses the float's exact binary value, so ties in its decimal
            // text may not round up.
            return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP)
                    .floatValue();
        }
    }

    public static double toFixed(double value, int scale)
    {
        if (Double.isNaN(value) || Double.isInfinite(value) || value == 0) {
            return 0;
        } else {
            return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        }
    }

   
}
