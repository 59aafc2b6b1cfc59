/*
 * Reads SQL Server statistics through a connection given by withConnection from the base class.
 * Table rows come from one fixed query run in the table's catalog, and the connection's earlier
 * catalog is put back afterwards. Column info first lists the statistics objects that involve the
 * column. Then, for each object, it runs DBCC SHOW_STATISTICS to fill the header values and, when
 * asked, to add one sub-row per histogram step.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;

/**
 * SQL Server 2005+ statistics from sys.tables, sys.partitions, sys.allocation_units and sys.stats,
 * and DBCC SHOW_STATISTICS for the header and histogram of a statistics object. Queries run in the
 * table's catalog (the connection's own for a column).
 */
@SuppressWarnings("nls")
class SQLServerStatisticsProvider extends AbstractStatisticsProvider {

    SQLServerStatisticsProvider(IConnectionPoolProvider provider) {
        super(provider);
    }

    @Override
    public List<TableStatisticsElement> getTableStatistics(final ObjectIdentifier table) {
        return withConnection(connection -> {
            List<TableStatisticsElement> rows = new ArrayList<TableStatisticsElement>();
            // The current catalog is saved so that it can be put back; the catalog is switched
            // only when the table names one.
            String previous = connection.getCatalog();
            if (table.getCatalog() != null) {
                connection.setCatalog(table.getCatalog());
            }
            try (PreparedStatement ps = connection.prepareStatement(StatisticsQueries.SQLSERVER_TABLE_QUERY)) {
                ps.setString(1, table.getSchema());
                ps.setString(2, table.getName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TableStatisticsElement element = tableElement(rs, EnumServerType.SQLSERVER);
                        // This provider gives only "Analyzed" or "Not analyzed"; it has no locked
                        // or stale states.
                        element.setStatus(element.getStatisticMap().get(EnumStatistics.LAST_ANALYZED) == null ? "Not analyzed" : "Analyzed");
                        rows.add(element);
                    }
                }
            } finally {
                // The catalog is put back even when the query fails, but only when an earlier
                // catalog was known and differs from the current one. When the earlier catalog was
                // null, the connection stays in the table's catalog.
                if (previous != null && !previous.equals(connection.getCatalog())) {
                    connection.setCatalog(previous);
                }
            }
            return rows;
        });
    }

    @Override
    public List<TableColumnInfoElement> getColumnInfo(final ETDatabaseColumnElement column, final boolean withHistogram) {
        return withConnection(connection -> {
            List<TableColumnInfoElement> rows = new ArrayList<TableColumnInfoElement>();
            // No catalog switch happens here, so the column's statistics are looked up in the
            // connection's current catalog.
            try (PreparedStatement ps = connection.prepareStatement(StatisticsQueries.SQLSERVER_STATS_QUERY)) {
                ps.setString(1, column.getSchema());
                ps.setString(2, column.getTable());
                ps.setString(3, column.getName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TableColumnInfoElement element = ETTuningFactory.eINSTANCE.createTableColumnInfoElement();
                        // Only these seven entries come from the query; ROWS, ROWS_SAMPLED, STEPS,
                        // DENSITY and AVERAGE_KEY_LENGTH are filled later from the DBCC header,
                        // and stay unset if the header returns no row.
                        for (EnumTableColumnInfo info : new EnumTableColumnInfo[] { EnumTableColumnInfo.SCHEMA, EnumTableColumnInfo.TABLE_NAME,
                                EnumTableColumnInfo.NAME, EnumTableColumnInfo.COLUMNS, EnumTableColumnInfo.LAST_ANALYZED,
                                EnumTableColumnInfo.AUTO_CREATED, EnumTableColumnInfo.NO_RECOMPUTE }) {
                            element.getInfoMap().put(info, text(rs, info.name()));
                        }
                        // There is no day count for SQL Server, so -1 stands in its place; these
                        // rows also get no histogram type.
                        element.setDaysValue(-1);
                        element.setStatisticsStatus(EnumColumnStatisticsStatus.NONE);
                        element.setColumnHistogramType(EnumHistogramType.NONE);
                        rows.add(element);
                    }
                }
            }
            // The DBCC commands run only after the statistics result set has been closed. Each
            // object costs one command, or two with histograms.
            for (TableColumnInfoElement element : rows) {
                readHeader(connection, element);
                if (withHistogram) {
                    readHistogram(connection, element);
                }
            }
            return rows;
        });
    }

    /**
     * Builds the DBCC text from the row's own schema, table and statistics name; the option picks
     * STAT_HEADER or HISTOGRAM.
     */
    private static String show(TableColumnInfoElement element, String option) {
        return StatisticsQueries.getShowStatistics((String) element.getInfoMap().get(EnumTableColumnInfo.SCHEMA),
                (String) element.getInfoMap().get(EnumTableColumnInfo.TABLE_NAME),
                (String) element.getInfoMap().get(EnumTableColumnInfo.NAME), option);
    }

    /** Rows, Rows Sampled, Steps, Density and Average key length of the header. */
    private static void readHeader(Connection connection, TableColumnInfoElement element) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(show(element, "STAT_HEADER"))) {
            // Only the first header row is read.
            if (rs.next()) {
                // The header keys are DBCC's display column names, spaces included, unlike the
                // entry names used elsewhere.
                element.getInfoMap().put(EnumTableColumnInfo.ROWS, text(rs, "Rows"));
                element.getInfoMap().put(EnumTableColumnInfo.ROWS_SAMPLED, text(rs, "Rows Sampled"));
                element.getInfoMap().put(EnumTableColumnInfo.STEPS, text(rs, "Steps"));
                element.getInfoMap().put(EnumTableColumnInfo.DENSITY, text(rs, "Density"));
                element.getInfoMap().put(EnumTableColumnInfo.AVERAGE_KEY_LENGTH, text(rs, "Average key length"));
            }
        }
    }

    /** One sub-row per histogram step. */
    private static void readHistogram(Connection connection, TableColumnInfoElement element) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(show(element, "HISTOGRAM"))) {
            while (rs.next()) {
                TableColumnInfoElement step = ETTuningFactory.eINSTANCE.createTableColumnInfoElement();
                // The step entries are named like the DBCC histogram columns (RANGE_HI_KEY,
                // RANGE_ROWS and so on), so each value is read by its entry name.
                for (EnumTableColumnInfo info : EnumTableColumnInfo.getTableHistogramTypes(EnumServerType.SQLSERVER, null)) {
                    step.getInfoMap().put(info, text(rs, info.name()));
                }
                // Steps are added in the order DBCC returns them, beneath the statistics row.
                element.getSubElements().add(step);
            }
        }
    }
}
