/*
 * Stand-in implementation of the host platform's IConnectionPool (not available): a pool of JDBC connections to
 * one datasource, opened through its ServerIdentifier as they are needed and kept for reuse until closed.
 */
package com.lanronia.dboptimizer.core.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;

public class ConnectionPool implements IConnectionPool {

    private final IETDatasource datasource;
    private final Deque<Connection> free = new ArrayDeque<Connection>();

    public ConnectionPool(IETDatasource datasource) {
        this.datasource = datasource;
    }

    public synchronized Connection checkoutConnection() {
        try {
            while (!free.isEmpty()) {
                Connection c = free.pop();
                if (!c.isClosed()) {
                    return c;
                }
            }
            return ((ServerIdentifier) datasource.getData()).openConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot connect to " + datasource.getAlias() + ": " + e.getMessage(), e);
        }
    }

    public synchronized void checkinConnection(Connection connection) {
        if (connection != null) {
            free.push(connection);
        }
    }

    /** Closes the free connections. */
    public synchronized void close() {
        for (Connection c : free) {
            try {
                c.close();
            } catch (SQLException e) {
                // already gone
            }
        }
        free.clear();
    }
}
