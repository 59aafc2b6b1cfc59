/* Stand-in for the host platform's com.idera.sql.utils.StringUtils (not available). */
package com.idera.sql.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** @return true for null or "" */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
