/*
 * Stand-in for the host platform's com.lanronia.dbobject.generic.ObjectIdentifier (not available): names one
 * database object (catalog, schema, name, type). Equal when all four are.
 */
package com.lanronia.dbobject.generic;

import java.util.Objects;

public class ObjectIdentifier {

    private String catalog;
    private String schema;
    private String name;
    private EnumObjectType type;

    ObjectIdentifier() {
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EnumObjectType getType() {
        return type;
    }

    /** The same as {@link #getType()}. */
    public EnumObjectType getType_() {
        return type;
    }

    public void setType(EnumObjectType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectIdentifier)) {
            return false;
        }
        ObjectIdentifier other = (ObjectIdentifier) obj;
        return Objects.equals(catalog, other.catalog) && Objects.equals(schema, other.schema)
                && Objects.equals(name, other.name) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, name, type);
    }

    /** catalog.schema.name, leaving out the empty parts. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { catalog, schema, name }) {
            if (part != null && !part.isEmpty()) {
                sb.append(sb.length() > 0 ? "." : "").append(part);
            }
        }
        return sb.toString();
    }
}
