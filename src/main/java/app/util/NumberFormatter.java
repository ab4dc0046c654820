/*
 * Formats doubles for display, with "- -" as the default placeholder for null or, on request,
 * zero. Most public methods go through formatTrimmedDecimal, which either keeps short decimals as
 * they are or rounds to exactly two places. formatWithPrecision and formatWithDecimalsOf round to
 * other precisions, and formatWithUnits scales large values into 万 and 亿 units.
 */
package app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 专门用于处理数字显示格式化方面的
 */
public class NumberFormatter {

    private static String emptyPlaceholder = "- -";

    /**
     * 判断Double是否为空和0
     */
    public static boolean isNullOrZero(Double v) {
        return v == null || v == 0;
    }

    /**
     * 获取Double的数值，空时为0
     */
    public static double valueOrZero(Double v) {
        return v == null ? 0 : v;
    }

    public static String formatPercentOrDash(Double v) {
        if (v == null) {
            return emptyPlaceholder;
        }
        // The value is already in percent units and only the sign is appended, e.g. 12.5 gives
        // "12.50%".
        return formatTrimmedDecimal(v.doubleValue(), true, false, emptyPlaceholder) + "%";
    }

    public static String formatPercent(double v) {
        return formatTrimmedDecimal(v, true, false, emptyPlaceholder) + "%";
    }

    public static String valueOrFallback(Double v, String fallback) {
        if (v != null) {
            return formatTwoDecimals(v);
        }
        return fallback;
    }

    public static String formatValueOrDash(Double v) {
        if (v == null) {
            return emptyPlaceholder;
        }
        return formatTwoDecimals(v);
    }

    public static String formatTwoDecimals(double v) {
        return formatTrimmedDecimal(v, true, false, emptyPlaceholder);
    }

    public static String formatNonZeroTwoDecimalsOrDash(Double v) {
        return formatNullable(v, true, true, emptyPlaceholder);
    }

    public static String formatNonZeroTwoDecimals(double v) {
        return formatTrimmedDecimal(v, true, true, emptyPlaceholder);
    }

    public static String formatNullable(Double v, boolean snipZeroDecimalPart, boolean returnEmptyIfZero, String fallback) {
        return v != null ? formatTrimmedDecimal(v, snipZeroDecimalPart, returnEmptyIfZero, fallback) : fallback;
    }

    public static String formatTrimmedDecimal(double value, boolean snipZeroDecimalPart, boolean returnEmptyIfZero, String fallback) {
        // Zero maps to fallback only when returnEmptyIfZero is set.
        if (returnEmptyIfZero && value == 0) {
            return fallback;
        }

        // When snipZeroDecimalPart is false, short values are trimmed rather than rounded: 3.0
        // becomes "3" and 1.5 stays "1.5", while 1.2345 has more than two decimals and falls
        // through to rounding.
        if (!snipZeroDecimalPart) {
            String valueStr = String.valueOf(value);
            valueStr = valueStr.replaceAll("0+?$", "");//去掉多余的0
            valueStr = valueStr.replaceAll("[.]$", "");//如最后一位是.则去掉
            String[] valueStrParts = valueStr.split("\\.");
            if ((valueStrParts.length == 2 && valueStrParts[1].length() <= 2) || valueStrParts.length < 2) {//不足二位小数或者整数的不用四舍五入
                return valueStr;
            }
        }

        // Scales by 100 and rounds, e.g. 1.2345 → 123 → 1.23, then always prints two decimals, so
        // 1.5 here becomes "1.50".
        double v = (double) Math.round(value * 100) / 100;//四舍五入
        String result = new DecimalFormat("0.00").format(v);
        return result;
    }

    /**
     * 显示为指定精度的
     *
     * @param precision            精度
     */
    public static String formatWithPrecision(double value, int precision, boolean returnEmptyIfZero, String fallback) {
        if (returnEmptyIfZero && value == 0) {
            return fallback;
        }
        double v = (double) Math.round(value * Math.pow(10, precision)) / Math.pow(10, precision);
        // The pattern gets one zero per decimal place, e.g. precision 3 gives "0.000" and 2.71828
        // prints as "2.718"; precision 0 gives "0".
        String frontCount = "0";
        if (precision > 0) {
            frontCount += ".";
        }
        for (int i = 0; i < precision; i++) {
            frontCount += "0";
        }

        String result = new DecimalFormat(frontCount).format(v);
        return result;
    }

    public static String formatToPrecision(double d, int precision) {
        return formatWithPrecision(d, precision, false, emptyPlaceholder);
    }

    /**
     * 按照格式要求格式化数字，小数位数取自format
     */
    public static String formatWithDecimalsOf(double value, double format) {
        // The decimal count comes from the printed form of format: 0.01 gives two places, and a
        // whole number such as 5 prints as "5.0" and so gives one place.
        String refStr = String.valueOf(format);
        String[] parts = refStr.split("\\.");
        int forceCount = 0;
        if (parts.length > 1) {
            forceCount = parts[1].length();
        }
        double v = (double) Math.round(value * Math.pow(10, forceCount)) / Math.pow(10, forceCount);//四舍五入
        // Nonzero digits in the reference become zeros to form the pattern, e.g. "0.01" becomes
        // "0.00".
        String result = new DecimalFormat(refStr.replaceAll("[1-9]", "0")).format(v);
        return result;
    }

    public static String formatLargeNumber(double v) {
        return formatWithUnits(v, false);
    }

    public static String formatWithUnits(double v, boolean returnEmptyIfZero) {
        String result = "";
        if (v > 100000000) {
            // 123456789 → 123.456789 after dividing by 1e6 → rounds to 123 → 1.23, shown as
            // "1.23亿".
            result = formatTrimmedDecimal((double) Math.round(v / 1000000) / 100, false, false, emptyPlaceholder);
            result += "亿";
        } else if (v > 10000) {//如果大于一万，看成是大的数
            result = formatTrimmedDecimal((double) Math.round(v / 100) / 100, false, false, emptyPlaceholder);
            result += "万";
        } else {
            result += formatTrimmedDecimal(v, false, returnEmptyIfZero, emptyPlaceholder);
        }
        return result;
    }

    /**
     * 将数字显示为有两位小数
     */
    public static String formatPlainTwoDecimals(double v) {
        // Uses the default locale's decimal separator and always two places, without the trimming
        // done elsewhere.
        return String.format("%.2f", v);
    }

    /**
     * 格式化bigdecimal，如果为空，则为- -
     */
    public static String formatBigDecimal(BigDecimal v){
        if(v==null){
            return "- -";
        }
        return formatPlainTwoDecimals(v.doubleValue());
    }
}
