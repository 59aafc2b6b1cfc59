/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider (not
 * available): what owns a connection pool (a tuning job's manager), with the datasource the pool connects to.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IConnectionPoolProvider {

    IETDatasource getDatasource();
}
