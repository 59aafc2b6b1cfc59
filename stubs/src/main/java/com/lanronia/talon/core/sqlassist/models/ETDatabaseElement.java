/*
 * Stand-in for the host platform's com.lanronia.talon.core.sqlassist.models.ETDatabaseElement (not available): a
 * named object of a schema. Equal when name and schema are.
 */
package com.lanronia.talon.core.sqlassist.models;

import java.util.Objects;

public class ETDatabaseElement {

    private String name;
    private String schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ETDatabaseElement other = (ETDatabaseElement) obj;
        return Objects.equals(name, other.name) && Objects.equals(schema, other.schema);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, schema);
    }
}
