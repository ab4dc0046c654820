/*
 * Converts a possibly null Boolean to a primitive, reading null as false.
 */
package app.util;

public class BooleanUtils {
    public static boolean unboxBoolean(Boolean bool) {
        if (bool != null) {
            return bool.booleanValue();
        } else {
            return false;
        }
    }
}
