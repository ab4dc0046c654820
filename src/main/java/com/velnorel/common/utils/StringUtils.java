package com.velnorel.common.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence str) {
        if (isEmpty(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Length in words: a Chinese (non-ASCII) character counts 1, an ASCII character 0.5.
     */
    public static float getLength(CharSequence str) {
        if (str == null) {
            return 0;
        }
        float length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) < 128 ? 0.5f : 1f;
        }
        return length;
    }

    /**
     * The head of str whose length (see getLength) is at most maxLength.
     */
    public static String cSubstring(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        float length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) < 128 ? 0.5f : 1f;
            if (length > maxLength) {
                return str.substring(0, i);
            }
        }
        return str;
    }

    /**
     * Keeps only printable ASCII, so the value is safe in a request header or parameter; null
     * gives "".
     */
    public static String toSafeString(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The value itself, or defaultValue when it is blank.
     */
    public static String formatOrDefault(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value;
    }

    /**
     * 0 when str is not a number.
     */
    public static long toLong(String str) {
        if (isBlank(str)) {
            return 0L;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
