/*
 * Stand-in for the host platform's com.lanronia.sqlengine.DataColumnDef (not available): one result column (its
 * kind, size and label).
 */
package com.lanronia.sqlengine;

public class DataColumnDef {

    private final EnumDataType type;
    private final int size;
    private String label = "";

    public DataColumnDef(EnumDataType type, int size) {
        this.type = type;
        this.size = size;
    }

    public EnumDataType getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
