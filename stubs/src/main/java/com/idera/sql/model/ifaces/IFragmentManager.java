/* Stand-in for the host platform's com.idera.sql.model.ifaces.IFragmentManager (not available): the result
 * of parsing a script: its statements in order and the syntax errors found. */
package com.idera.sql.model.ifaces;

import com.idera.sql.parsingframework.ifaces.IErrorEvent;
import java.io.IOException;
import java.util.Collection;

public interface IFragmentManager {

    /** Parses the script, replacing what an earlier call found. */
    IParseResult parse(String script) throws IOException;

    Collection<IErrorEvent> getErrors();

    IStatementContainer[] getStatements();

    int getStatementCount();

    IStatementContainer getStatement(int index);
}
