/*
 * Stand-in for the host platform's com.lanronia.dbconnection.EnumServerType (not available): the database
 * server types, each with a display name and the numeric value the callers switch on.
 */
package com.lanronia.dbconnection;

public enum EnumServerType {
    NOTFOUND("Not found", 0),
    DB2("DB2", 1),
    ORACLE("Oracle", 2),
    SQLSERVER("SQL Server", 4),
    SYBASE("Sybase", 8),
    POSTGRESQL("PostgreSQL", 16),
    MYSQL("MySQL", 32);

    private final String name;
    private final int value;

    EnumServerType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
