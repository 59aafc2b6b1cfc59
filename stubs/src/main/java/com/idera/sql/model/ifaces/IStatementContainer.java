/* Stand-in for the host platform's com.idera.sql.model.ifaces.IStatementContainer (not available): one
 * statement of a parsed script. */
package com.idera.sql.model.ifaces;

public interface IStatementContainer {

    IStatement getStatement();
}
