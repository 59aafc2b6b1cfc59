/* Stand-in for the host platform's com.idera.sql.parsingframework.ifaces.IErrorEvent (not available): a
 * syntax error with its position in the parsed script. */
package com.idera.sql.parsingframework.ifaces;

public interface IErrorEvent {

    String getMessage();

    /** @return offset of the error in the parsed script */
    int getOffset();

    /** @return 1-based line of the error in the parsed script */
    int getLine();

    /** @return 1-based column of the error in its line */
    int getColumn();
}
