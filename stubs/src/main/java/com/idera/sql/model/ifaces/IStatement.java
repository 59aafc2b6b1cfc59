/* Stand-in for the host platform's statement of com.idera.sql (not available): a statement's text, its
 * place in the script, its kind, and the tables and columns it names (from JSqlParser). */
package com.idera.sql.model.ifaces;

import com.idera.sql.model.infrastructure.EnumStatementType;
import java.util.List;

public interface IStatement {

    /** @return the statement text, without its terminator */
    String getSQL();

    EnumStatementType getType();

    /** @return offset of the statement in the parsed script */
    int getOffset();

    int getLength();

    /** @return the table names the statement names, as written; empty when it does not parse */
    List<String> getTables();

    /** @return the column names the statement names, as written; empty when it does not parse */
    List<String> getColumns();

    /** @return JSqlParser's statement, or null when the text does not parse */
    net.sf.jsqlparser.statement.Statement getParsedStatement();
}
