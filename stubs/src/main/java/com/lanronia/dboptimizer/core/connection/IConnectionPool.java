/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.connection.IConnectionPool (not available): the
 * JDBC connections of one tuning job.
 */
package com.lanronia.dboptimizer.core.connection;

import java.sql.Connection;

public interface IConnectionPool {

    /** A free connection, opened when none is free; an IllegalStateException when it can't be opened. */
    Connection checkoutConnection();

    void checkinConnection(Connection connection);
}
