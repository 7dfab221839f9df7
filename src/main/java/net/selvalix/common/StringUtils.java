/*
 * Cuts a string down to at most maxWidth characters. A null string gives the literal text "null",
 * and a maxWidth below 1 gives an empty string.
 */
package net.selvalix.common;

public class StringUtils {
    public static String abbreviate(String s, int maxWidth) {
        String result;
        if (s == null) {
            result = "null";
        } else if (maxWidth < 1) {
            result = "";
        } else {
            int n = Math.min(maxWidth, s.length());
            result = s.substring(0,n);
        }
        return result;
    }

}
