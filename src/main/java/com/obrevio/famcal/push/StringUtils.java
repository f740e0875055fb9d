/*
 * Tells whether a string is null, empty or only whitespace.
 */
package com.obrevio.famcal.push;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
