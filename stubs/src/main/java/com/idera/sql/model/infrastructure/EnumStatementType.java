/* Stand-in for the host platform's statement kind of com.idera.sql (not available): the kind of a parsed
 * statement, taken from JSqlParser's statement class or, when the text does not parse, its first keyword. */
package com.idera.sql.model.infrastructure;

public enum EnumStatementType {
    SELECT(true), INSERT(true), UPDATE(true), DELETE(true), MERGE(true),
    CREATE(false), ALTER(false), DROP(false), OTHER(false);

    private final boolean dml;

    EnumStatementType(boolean dml) {
        this.dml = dml;
    }

    /** @return true for a data manipulation statement (SELECT, INSERT, UPDATE, DELETE, MERGE) */
    public boolean isDML() {
        return dml;
    }
}
