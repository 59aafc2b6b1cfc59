/*
 * Stand-in for the host platform's com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement (not
 * available): a column (its name) of a table of a schema. Equal when schema, table and name are.
 */
package com.lanronia.talon.core.sqlassist.models;

import java.util.Objects;

public class ETDatabaseColumnElement extends ETDatabaseElement {

    private String table;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(table, ((ETDatabaseColumnElement) obj).table);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(table);
    }
}
