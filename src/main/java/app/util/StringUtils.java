/*
 * Reports true for null or for exactly "", while whitespace-only strings count as non-empty.
 */
package app.util;

public abstract class StringUtils {

    public static boolean isNullOrEmpty(String val) {
        if (val == null) return true;
        return val.equals("");
    }
}
