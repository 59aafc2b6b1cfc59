/* Stand-in for the host platform's com.idera.sql.facilities.describe.SQLObjectDescription (not available): a
 * short display text for a parsed statement: its kind and the tables it names. */
package com.idera.sql.facilities.describe;

import com.idera.sql.model.ifaces.IStatement;

public final class SQLObjectDescription {

    private SQLObjectDescription() {
    }

    /** @return e.g. "SELECT EMP, DEPT", or the kind alone when no table is named */
    public static String getDisplayText(IStatement statement) {
        StringBuilder text = new StringBuilder(statement.getType().name());
        String separator = " "; //$NON-NLS-1$
        for (String table : statement.getTables()) {
            text.append(separator).append(table);
            separator = ", "; //$NON-NLS-1$
        }
        return text.toString();
    }
}
