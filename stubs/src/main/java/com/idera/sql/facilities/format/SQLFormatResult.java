/* Stand-in for the host platform's result of com.idera.sql.facilities.format.SQLFormatter.format (not
 * available). */
package com.idera.sql.facilities.format;

public class SQLFormatResult {

    private final String formatted;

    SQLFormatResult(String formatted) {
        this.formatted = formatted;
    }

    /** @return the formatted text (a String) */
    public Object getFormattedObject() {
        return formatted;
    }
}
