package com.lanronia.sqltuner.core.viewstatistics;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;

/**
 * The statistics provider for the server type of a connection's datasource.
 */
public final class StatisticsProviderFactory {

    private StatisticsProviderFactory() {
    }

    /** @throws IllegalArgumentException for a server type with no statistics view (not Oracle or SQL Server) */
    public static IStatisticsProvider getStatisticProvider(IConnectionPoolProvider provider) {
        EnumServerType serverType = provider.getDatasource().getServerType();
        if (serverType == EnumServerType.ORACLE) {
            return new OracleStatisticsProvider(provider);
        }
        if (serverType == EnumServerType.SQLSERVER) {
            return new SQLServerStatisticsProvider(provider);
        }
        throw new IllegalArgumentException("No statistics view for " + serverType); //$NON-NLS-1$
    }
}
