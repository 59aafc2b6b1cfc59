package com.lanronia.sqltuner.core.viewstatistics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

/**
 * Runs the dictionary queries of a provider on a connection of the tuning job (or of the datasource
 * when the provider is no tuning job).
 */
abstract class AbstractStatisticsProvider implements IStatisticsProvider {

    interface Work<T> {
        T run(Connection connection) throws SQLException;
    }

    protected final IConnectionPoolProvider provider;

    AbstractStatisticsProvider(IConnectionPoolProvider provider) {
        this.provider = provider;
    }

    /** @throws IllegalStateException when a query fails */
    protected <T> T withConnection(Work<T> work) {
        boolean own = !(provider instanceof ETTuningJobManager);
        IConnectionPool pool = own ? new ConnectionPool(provider.getDatasource()) : ((ETTuningJobManager) provider).getConnectionPool();
        Connection connection = null;
        try {
            connection = pool.checkoutConnection();
            return work.run(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                pool.checkinConnection(connection);
            }
            if (own) {
                ((ConnectionPool) pool).close();
            }
        }
    }

    /** A table's statistics of the server type from the current row, readable by the user. */
    protected TableStatisticsElement tableElement(ResultSet rs, EnumServerType serverType) throws SQLException {
        TableStatisticsElement element = ETTuningFactory.eINSTANCE.createTableStatisticsElement();
        element.setDatasourceID(provider.getDatasource().getUniqueIdentifier());
        for (EnumStatistics statistic : EnumStatistics.getStatisticsForServerType(serverType,
                provider.getDatasource().getServerVersionNumber())) {
            element.getStatisticMap().put(statistic, text(rs, statistic.name()));
        }
        element.setCanAccessStatistics(true);
        return element;
    }

    /** The column's value as trimmed text, or null. */
    protected static String text(ResultSet rs, String column) throws SQLException {
        String value = rs.getString(column);
        return value == null ? null : value.trim();
    }
}
