/*
 * Null-tolerant string helpers: parsing that returns a default value instead of throwing, and
 * emptiness checks in which blank also covers whitespace-only text.
 */
package com.pririra.util;

public abstract class StringUtils {
    public static boolean safeParseBoolean(String str) {
        try {
            return Boolean.parseBoolean(str);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null or non-numeric input gives -1, the same value that the text "-1" itself parses to.
     */
    public static int safeParseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isBlank(String string) {
        return string == null || string.equals("") || string.trim().equals("");
    }
}
