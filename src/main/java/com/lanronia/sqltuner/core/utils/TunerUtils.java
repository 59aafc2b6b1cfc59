package com.lanronia.sqltuner.core.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;

import com.idera.sql.model.ifaces.IStatementContainer;
import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.SQLTunerCorePlugin;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

/** Helpers of the tuner: what it supports, case flags, and running scripts. */
public final class TunerUtils {

    /** Flag of a case with an error marker. */
    public static final int ERROR = 0x40;

    /** Flag of a case with a warning (a bind-variable problem, a failed cache or missing statistics). */
    public static final int WARNING = 0x20;

    /** The database object types whose SQL can be tuned. */
    private static final ETElementTypeEnum[] SUPPORTED_TYPES = { ETElementTypeEnum.TABLE, ETElementTypeEnum.VIEW,
            ETElementTypeEnum.PROCEDURE, ETElementTypeEnum.FUNCTION, ETElementTypeEnum.PACKAGE, ETElementTypeEnum.TRIGGER };

    private TunerUtils() {
    }

    public static boolean isServerTypeSupported(EnumServerType serverType) {
        return SQLTunerCorePlugin.getSupportedServerTypes().contains(serverType);
    }

    public static ETElementTypeEnum[] getSupportedTypes() {
        return SUPPORTED_TYPES.clone();
    }

    public static boolean isElementTypeSupported(ETElementTypeEnum type) {
        return Arrays.asList(SUPPORTED_TYPES).contains(type);
    }

    /** Files can be tuned; folders and projects can't. */
    public static boolean isResourceTypeSupported(int resourceType) {
        return resourceType == IResource.FILE;
    }

    /** {@link #ERROR} and {@link #WARNING} bits from the case's markers. */
    public static int computeFlags(ETTuningCase tuningCase) {
        int flags = 0;
        if (TuningCaseUtils.hasErrorMarkers(tuningCase) || TuningCaseUtils.containsMarkerType(tuningCase, ETEnumMarkerType.EXECUTION_FAIL)) {
            flags |= ERROR;
        }
        if (TuningCaseUtils.containsMarkerType(tuningCase, ETEnumMarkerType.BIND_VARIABLE)
                || TuningCaseUtils.containsMarkerType(tuningCase, ETEnumMarkerType.CACHE_FAIL)
                || TuningCaseUtils.containsMarkerType(tuningCase, ETEnumMarkerType.NO_STATS)) {
            flags |= WARNING;
        }
        return flags;
    }

    /** The cases that have a statement that parsed, so their plan and tables can be analysed. */
    public static List<ETTuningCase> filterAnalyzableCases(List<ETTuningCase> cases, ETTuningJobManager manager) {
        List<ETTuningCase> analyzable = new ArrayList<ETTuningCase>();
        for (ETTuningCase tuningCase : cases) {
            if ((tuningCase.getStatement() != null) && !TuningCaseUtils.hasErrorMarkers(tuningCase) && !analyzable.contains(tuningCase)) {
                analyzable.add(tuningCase);
            }
        }
        return analyzable;
    }

    /**
     * Runs parsed statements in order on a connection of the provider, committing each.
     *
     * @param continueOnError go on with the next statement after a failure
     * @throws SQLExecutionException after a failure, telling which statements succeeded
     */
    public static void runStatements(IStatementContainer[] statements, IConnectionPoolProvider provider, boolean continueOnError) {
        boolean own = !(provider instanceof ETTuningJobManager);
        IConnectionPool pool = own ? new ConnectionPool(provider.getDatasource()) : ((ETTuningJobManager) provider).getConnectionPool();
        List<Integer> successes = new ArrayList<Integer>();
        StringBuilder errors = new StringBuilder();
        Connection connection = null;
        try {
            connection = pool.checkoutConnection();
            for (int i = 0; i < statements.length; i++) {
                try (Statement statement = connection.createStatement()) {
                    statement.execute(statements[i].getStatement().getSQL());
                    if (!connection.getAutoCommit()) {
                        connection.commit();
                    }
                    successes.add(Integer.valueOf(i));
                } catch (SQLException e) {
                    errors.append(e.getMessage()).append('\n');
                    rollback(connection);
                    if (!continueOnError) {
                        break;
                    }
                }
            }
        } finally {
            if (connection != null) {
                pool.checkinConnection(connection);
            }
            if (own) {
                ((ConnectionPool) pool).close();
            }
        }
        if (errors.length() > 0) {
            throw new SQLExecutionException(errors.toString().trim(), successes);
        }
    }

    private static void rollback(Connection connection) {
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            // the next statement reports a broken connection
        }
    }
}
