/*
 * Checks for emptiness on any CharSequence that also accept null. The empty checks look only at
 * length, while the blank checks scan every character with Character.isWhitespace.
 */
package com.belbeza.lucid.mobile.core.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs != null) {
            for (int i = 0; i < cs.length(); i++) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }
        }
        // Reached for null, for the empty sequence and when every character is whitespace, for
        // example "  \t".
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
}
