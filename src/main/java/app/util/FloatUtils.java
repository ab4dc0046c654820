/*
 * Null-tolerant helpers that turn Float values into numbers or display strings, with "- -" for
 * null.
 */
package app.util;

public class FloatUtils {

    public static float floatOrZero(Float v) {
        return v == null ? 0 : v;
    }

    public static String formatFloatOrDash(Float v) {
        if (v == null) {
            return "- -";
        }
        // Going through String keeps the printed value: 0.1f becomes 0.1 rather than
        // 0.10000000149011612.
        return NumberFormatter.formatTrimmedDecimal(Double.parseDouble(String.valueOf(v)), false, false, "- -");
    }

    public static String formatFloatPercent(Float v) {
        if (v == null) {
            return "- -";
        }
        return NumberFormatter.formatPercent(Double.parseDouble(String.valueOf(v)));
    }
}
