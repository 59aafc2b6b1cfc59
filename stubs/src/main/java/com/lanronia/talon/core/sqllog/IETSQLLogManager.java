/*
 * Stand-in for the host platform's com.lanronia.talon.core.sqllog.IETSQLLogManager (not available): the log of
 * the SQL statements the tool runs.
 */
package com.lanronia.talon.core.sqllog;

public interface IETSQLLogManager {

    boolean isSQLStatementLoggingEnabled();

    void log(int severity, String pluginId, String message, Object data, String datasourceID, String observerID,
            String user);
}
