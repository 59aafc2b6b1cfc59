/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.ETSQLStatementObserver (not available): the
 * id under which statements run by the platform itself are logged.
 */
package com.lanronia.talon.core.support;

public final class ETSQLStatementObserver {

    private ETSQLStatementObserver() {
    }

    public static String getID() {
        return ETSQLStatementObserver.class.getName();
    }
}
