/*
 * Null-tolerant string helpers: notEmpty rejects null and zero length, and toUpperCaseSafe returns
 * null for null.
 */
package net.zallerex.weedfirm.util;

import java.util.Locale;

public class StringUtils {

    public static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Null stays null.
     */
    public static String toUpperCaseSafe(String s, Locale locale) {
        return s == null ? null : s.toUpperCase(locale);
    }
}
