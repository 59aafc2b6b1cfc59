/* Stand-in for the host platform's parse result of com.idera.sql (not available). */
package com.idera.sql.model.ifaces;

public interface IParseResult {

    /** @return true when every statement of the script parsed without error */
    boolean isSuccess();
}
