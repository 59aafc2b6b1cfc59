/*
 * Reads Oracle statistics through a connection given by withConnection from the base class. For a
 * table it reads the statistics rows with a version-dependent query, sets each row's monitoring
 * flag and status, and then attaches modification counts as a tree of table, partition and
 * subpartition rows. For a column it fills one row per result with the Oracle entries of
 * EnumTableColumnInfo. When asked, it also measures the skew of every column that has a histogram,
 * using the same connection. The database version is read from the datasource on each call and
 * chooses the queries and columns.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableModificationElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;

/**
 * Oracle statistics from ALL_TABLES, ALL_TAB_STATISTICS (10g), ALL_TAB_MODIFICATIONS,
 * ALL_TAB_COLUMNS, ALL_IND_COLUMNS and ALL_TAB_HISTOGRAMS.
 */
@SuppressWarnings("nls")
class OracleStatisticsProvider extends AbstractStatisticsProvider {

    OracleStatisticsProvider(IConnectionPoolProvider provider) {
        super(provider);
    }

    private ServerVersion version() {
        return provider.getDatasource().getServerVersionNumber();
    }

    @Override
    public List<TableStatisticsElement> getTableStatistics(final ObjectIdentifier table) {
        // The table rows are all collected, and their result set closed, before any modification
        // query runs on the same connection.
        return withConnection(connection -> {
            List<TableStatisticsElement> rows = new ArrayList<TableStatisticsElement>();
            ServerVersion version = version();
            try (PreparedStatement ps = connection.prepareStatement(StatisticsQueries.getOracleTableQuery(version))) {
                // Bind order is schema, then table name; the modification and column queries keep
                // the same order.
                ps.setString(1, table.getSchema());
                ps.setString(2, table.getName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TableStatisticsElement element = tableElement(rs, EnumServerType.ORACLE);
                        // Only the exact text "YES" turns monitoring on; null or any other value
                        // leaves it off.
                        element.setMonitoring("YES".equals(text(rs, "MONITORING")));
                        // The status is worked out only after tableElement has filled the
                        // statistics map that getStatus reads.
                        element.setStatus(getStatus(element));
                        rows.add(element);
                    }
                }
            }
            for (TableStatisticsElement element : rows) {
                // Each row runs the same modification query with the same table parameters, so
                // every row of the table gets the same modification data.
                readModifications(connection, table, version, element);
            }
            return rows;
        });
    }

    /** Never analyzed, locked, stale or analyzed. */
    private static String getStatus(TableStatisticsElement element) {
        // The order of the checks matters: a table that was never analysed shows "Not analyzed"
        // even when it is locked. Any non-null STATTYPE_LOCKED value counts as locked.
        if (element.getStatisticMap().get(EnumStatistics.LAST_ANALYZED) == null) {
            return "Not analyzed";
        }
        if (element.getStatisticMap().get(EnumStatistics.STATTYPE_LOCKED) != null) {
            return "Locked";
        }
        // Only the exact text "YES" gives "Stale"; a null value or "NO" gives "Analyzed".
        return "YES".equals(element.getStatisticMap().get(EnumStatistics.STALE_STATS)) ? "Stale" : "Analyzed";
    }

    /** The table row's own counts, its partitions below it and their subpartitions below them. */
    private static void readModifications(Connection connection, ObjectIdentifier table, ServerVersion version,
            TableStatisticsElement element) throws SQLException {
        // The three column lists are computed once, so every result row of the same level is
        // filled with the same columns.
        List<EnumTableModification> level1 = EnumTableModification.getTableModificationTypes(EnumServerType.ORACLE, version, 1);
        List<EnumTableModification> level2 = EnumTableModification.getTableModificationTypes(EnumServerType.ORACLE, version, 2);
        List<EnumTableModification> level3 = EnumTableModification.getTableModificationTypes(EnumServerType.ORACLE, version, 3);
        boolean modified = false;
        Map<String, TableModificationElement> partitions = new HashMap<String, TableModificationElement>();
        try (PreparedStatement ps = connection.prepareStatement(StatisticsQueries.getOracleModificationQuery(version))) {
            ps.setString(1, table.getSchema());
            ps.setString(2, table.getName());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String partition = text(rs, "PARTITION_NAME");
                    String subpartition = text(rs, "SUBPARTITION_NAME");
                    // Any returned row marks the table as modified, even a row whose counts are
                    // all zero.
                    modified = true;
                    // A row with no partition name holds the table's own counts and goes straight
                    // into the element's map.
                    if (partition == null) {
                        for (EnumTableModification m : level1) {
                            element.getModification().put(m, text(rs, m.name()));
                        }
                        continue;
                    }
                    TableModificationElement row = ETTuningFactory.eINSTANCE.createTableModificationElement();
                    // A row with a subpartition name takes the level-3 columns; a row with only a
                    // partition name takes the level-2 columns.
                    for (EnumTableModification m : subpartition == null ? level2 : level3) {
                        row.getModification().put(m, text(rs, m.name()));
                    }
                    if (subpartition == null) {
                        // Partition rows are remembered by name so that later subpartition rows
                        // can be attached beneath them.
                        partitions.put(partition, row);
                        element.getModificationMapList().add(row);
                    } else if (partitions.containsKey(partition)) {
                        partitions.get(partition).getSubElements().add(row);
                    }
                }
            }
        }
        element.setModificationStatus(modified ? "Modified since last analysis" : "No recorded modifications");
    }

    @Override
    public List<TableColumnInfoElement> getColumnInfo(final ETDatabaseColumnElement column, final boolean withHistogram) {
        return withConnection(connection -> {
            List<TableColumnInfoElement> rows = new ArrayList<TableColumnInfoElement>();
            ServerVersion version = version();
            String sql = StatisticsQueries.getOracleColumnQuery(version);
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(1, column.getSchema());
                ps.setString(2, column.getTable());
                ps.setString(3, column.getName());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TableColumnInfoElement element = ETTuningFactory.eINSTANCE.createTableColumnInfoElement();
                        // Each entry's value is read from the result column named after the entry,
                        // so the column query has to return a column for each Oracle entry, as
                        // well as DAYS and INDEXED.
                        for (EnumTableColumnInfo info : EnumTableColumnInfo.getTableColumnInfo(EnumServerType.ORACLE, version)) {
                            element.getInfoMap().put(info, text(rs, info.name()));
                        }
                        element.setDaysValue(rs.getInt("DAYS"));
                        // A column counts as indexed when the INDEXED count is above zero.
                        element.setIndexed(rs.getInt("INDEXED") > 0);
                        // Unknown or null HISTOGRAM texts become NONE, and such columns are
                        // skipped by the skew step below.
                        element.setColumnHistogramType(EnumHistogramType.fromDictionary(text(rs, "HISTOGRAM")));
                        element.setStatisticsStatus(EnumColumnStatisticsStatus.NONE);
                        rows.add(element);
                    }
                }
            }
            // Skew is read only after the column result set has been closed, and only for rows
            // that have a histogram.
            if (withHistogram) {
                for (TableColumnInfoElement element : rows) {
                    if (element.getColumnHistogramType() != EnumHistogramType.NONE) {
                        // The distinct count is stored as text in the info map, which is why it is
                        // cast to String here and parsed in getSkew.
                        element.getSkewScale().putAll(getSkew(connection, column,
                                (String) element.getInfoMap().get(EnumTableColumnInfo.NUM_DISTINCT)));
                    }
                }
            }
            return rows;
        });
    }

    /** How many histogram values reach each degree of skew; empty without a histogram or a distinct count. */
    private static Map<EnumSkewScale, Integer> getSkew(Connection connection, ETDatabaseColumnElement column,
            String numDistinct) throws SQLException {
        List<Long> endpoints = new ArrayList<Long>();
        // ENDPOINT_NUMBER is cumulative, so ascending order puts the total last, which is where
        // getSkewScale looks for it.
        try (PreparedStatement ps = connection.prepareStatement("SELECT ENDPOINT_NUMBER FROM ALL_TAB_HISTOGRAMS"
                + " WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ? ORDER BY ENDPOINT_NUMBER")) {
            ps.setString(1, column.getSchema());
            ps.setString(2, column.getTable());
            ps.setString(3, column.getName());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    endpoints.add(rs.getLong(1));
                }
            }
        }
        // A null distinct count becomes 0, which gives an empty map. For example, endpoints 10,
        // 20, 90, 100 with 4 distinct values give an even share of 0.25 and steps of 0.1, 0.1,
        // 0.7, 0.1. Only the 0.7 step reaches FACT0_5 (0.375), FACT1 (0.5) and FACT1_5 (0.625),
        // and none reaches FACT2 (0.75).
        return EnumSkewScale.getSkewScale(endpoints, numDistinct == null ? 0 : Double.parseDouble(numDistinct));
    }

}
