/*
 * Null-safe Long helpers that read null as zero, either as a number or as the text "0".
 */
package app.util;

public class LongUtils {

    public static boolean isNullOrZero(Long v) {
        return v == null || v == 0;
    }

    /**
     * 当v为空时，返回0
     */
    public static long longOrZero(Long v) {
        return v == null ? 0 : v;
    }

    public static String formatLongOrZero(Long v) {
        return v == null ? "0" : String.valueOf(v);
    }
}
