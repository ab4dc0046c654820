/*
 * Null-safe Integer helpers that read null as 0 or substitute a given default string.
 */
package app.util;

public class IntegerUtils {

    public static boolean isNullOrZero(Integer v) {
        return v == null || v == 0;
    }

    /**
     * 默认0
     */
    public static int intOrZero(Integer v){
        return v==null?0:v;
    }

    public static String formatIntegerOrZero(Integer v){
        return stringOr(v,"0");
    }

    /**
     * Null yields defaultVal unchanged; otherwise the decimal text, e.g. 42 gives "42".
     */
    public static String stringOr(Integer v, String defaultVal) {
        return v == null ? defaultVal : String.valueOf(v);
    }
}
