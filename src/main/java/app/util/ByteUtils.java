/*
 * Unboxes a possibly null Byte, giving 0 in place of null.
 */
package app.util;

/**
 * Byte的辅助类
 */
public class ByteUtils {
    public static byte unboxByte(Byte b) {
        if (b == null) {
            return 0;
        }
        return b.byteValue();
    }
}
