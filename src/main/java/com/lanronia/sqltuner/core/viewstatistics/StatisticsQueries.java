/*
 * Holds the SQL text that the Oracle and SQL Server statistics providers run against the data
 * dictionary. The Oracle builders compare the server version with V10_1 and pick between a pre-10g
 * form and a 10g-and-later form of the same query. The column query gets its histogram expression
 * put in at the {0} mark, and the table query takes its select list from EnumStatistics for that
 * version. The SQL Server queries take JDBC parameters. The DBCC text has the names quoted into it
 * instead.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * The dictionary queries of the statistics providers. Values are JDBC parameters, except in DBCC,
 * which takes none.
 */
@SuppressWarnings("nls")
final class StatisticsQueries {

    /**
     * The quotes are part of the constant, so it is spliced in as is as TO_CHAR's second argument.
     */
    static final String DATE_FORMAT = "'YYYY-MM-DD HH24:MI:SS'";

    /**
     * Parameters are owner, table and column, in that order. DAYS is whole days since the last
     * analysis, or -1 when the column was never analyzed. INDEXED counts the index columns on it,
     * so 0 means unindexed.
     */
    static final String ORACLE_COLUMN_QUERY = "SELECT c.OWNER, c.TABLE_NAME, c.COLUMN_NAME, c.DATA_TYPE, c.NUM_DISTINCT, c.NUM_NULLS,"
            + " c.DENSITY, c.AVG_COL_LEN, c.SAMPLE_SIZE, TO_CHAR(c.LAST_ANALYZED, " + DATE_FORMAT + ") AS LAST_ANALYZED,"
            + " NVL(TRUNC(SYSDATE - c.LAST_ANALYZED), -1) AS DAYS, {0} AS HISTOGRAM, c.NUM_BUCKETS, c.DATA_LENGTH, c.NULLABLE,"
            + " (SELECT COUNT(*) FROM ALL_IND_COLUMNS i WHERE i.TABLE_OWNER = c.OWNER AND i.TABLE_NAME = c.TABLE_NAME"
            + " AND i.COLUMN_NAME = c.COLUMN_NAME) AS INDEXED FROM ALL_TAB_COLUMNS c"
            + " WHERE c.OWNER = ? AND c.TABLE_NAME = ? AND c.COLUMN_NAME = ?";

    /** Before 10g there is no HISTOGRAM column: the type follows from the buckets. */
    static final String HISTOGRAM_BEFORE_10G = "CASE WHEN NVL(c.NUM_BUCKETS, 0) <= 1 THEN 'NONE'"
            + " WHEN c.NUM_BUCKETS = c.NUM_DISTINCT THEN 'FREQUENCY' ELSE 'HEIGHT BALANCED' END";

    /**
     * A compareTo result of 0 or more means version 10.1 or later.
     */
    static final ServerVersion V10_1 = new ServerVersion("10.1");

    private StatisticsQueries() {
    }

    static String getOracleColumnQuery(ServerVersion version) {
        // This is a plain text replace, not MessageFormat. For example, 9.2 gets the CASE
        // expression, while 10.2 reads c.HISTOGRAM.
        return ORACLE_COLUMN_QUERY.replace("{0}", version.compareTo(V10_1) >= 0 ? "c.HISTOGRAM" : HISTOGRAM_BEFORE_10G);
    }

    /** The table statistics query: one column per statistic of the version, labelled with its name, and MONITORING. */
    static String getOracleTableQuery(ServerVersion version) {
        StringBuilder sb = new StringBuilder("SELECT ");
        // The s. columns below depend on the ALL_TAB_STATISTICS join, and that join is only added
        // when this is true.
        boolean since10g = version.compareTo(V10_1) >= 0;
        for (EnumStatistics statistic : EnumStatistics.getStatisticsForServerType(EnumServerType.ORACLE, version)) {
            if (statistic == EnumStatistics.LAST_ANALYZED) {
                // This is formatted as text, the same way as in the column query.
                sb.append("TO_CHAR(t.LAST_ANALYZED, ").append(DATE_FORMAT).append(") AS LAST_ANALYZED, ");
            } else if (statistic == EnumStatistics.STATTYPE_LOCKED || statistic == EnumStatistics.STALE_STATS) {
                sb.append("s.").append(statistic.name()).append(", ");
            } else {
                sb.append("t.").append(statistic.name()).append(", ");
            }
        }
        // Each loop item leaves a trailing comma, and MONITORING always closes the list. So the
        // list stays valid even if the loop adds nothing.
        sb.append("t.MONITORING FROM ALL_TABLES t");
        if (since10g) {
            // The LEFT JOIN keeps the table row when no statistics row matches, with the s.
            // columns then null. OBJECT_TYPE 'TABLE' keeps partition rows out, so there is one row
            // per table.
            sb.append(" LEFT JOIN ALL_TAB_STATISTICS s ON s.OWNER = t.OWNER AND s.TABLE_NAME = t.TABLE_NAME AND s.OBJECT_TYPE = 'TABLE'");
        }
        // Parameters are owner and table.
        return sb.append(" WHERE t.OWNER = ? AND t.TABLE_NAME = ?").toString();
    }

    static String getOracleModificationQuery(ServerVersion version) {
        // DROP_SEGMENTS is selected only from 10.1 on. NULLS FIRST puts the table-level row, whose
        // partition is null, ahead of the partition rows.
        return "SELECT TABLE_OWNER, TABLE_NAME, PARTITION_NAME, SUBPARTITION_NAME, INSERTS, UPDATES, DELETES, TO_CHAR(TIMESTAMP, "
                + DATE_FORMAT + ") AS TIMESTAMP, TRUNCATED" + (version.compareTo(V10_1) >= 0 ? ", DROP_SEGMENTS" : "")
                + " FROM ALL_TAB_MODIFICATIONS WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
                + " ORDER BY PARTITION_NAME NULLS FIRST, SUBPARTITION_NAME NULLS FIRST";
    }

    /**
     * NUM_ROWS counts only index_id 0 (heap) or 1 (clustered), so rows are not counted again for
     * each nonclustered index. Style 120 with varchar(19) gives text such as 2000-01-31 13:45:00.
     * Parameters are schema and table.
     */
    static final String SQLSERVER_TABLE_QUERY = "SELECT t.name AS TABLE_NAME, SCHEMA_NAME(t.schema_id) AS OWNER, DB_NAME() AS TABLE_QUALIFIER,"
            + " (SELECT SUM(p.rows) FROM sys.partitions p WHERE p.object_id = t.object_id AND p.index_id IN (0, 1)) AS NUM_ROWS,"
            + " (SELECT SUM(a.data_pages) FROM sys.partitions p JOIN sys.allocation_units a ON a.container_id = p.partition_id"
            + " WHERE p.object_id = t.object_id) AS DATA_PAGES,"
            + " (SELECT SUM(a.used_pages) FROM sys.partitions p JOIN sys.allocation_units a ON a.container_id = p.partition_id"
            + " WHERE p.object_id = t.object_id) AS USED_PAGES,"
            + " CONVERT(varchar(19), (SELECT MAX(STATS_DATE(s.object_id, s.stats_id)) FROM sys.stats s WHERE s.object_id = t.object_id), 120) AS LAST_ANALYZED,"
            + " (SELECT COUNT(*) FROM sys.stats s WHERE s.object_id = t.object_id) AS STATISTICS_COUNT"
            + " FROM sys.tables t WHERE SCHEMA_NAME(t.schema_id) = ? AND t.name = ?";

    /** The statistics objects whose first column is the column (the histogram is on that column). */
    static final String SQLSERVER_STATS_QUERY = "SELECT SCHEMA_NAME(t.schema_id) AS [SCHEMA], t.name AS TABLE_NAME, s.name AS NAME,"
            + " STUFF((SELECT ', ' + c2.name FROM sys.stats_columns sc2 JOIN sys.columns c2 ON c2.object_id = sc2.object_id"
            + " AND c2.column_id = sc2.column_id WHERE sc2.object_id = s.object_id AND sc2.stats_id = s.stats_id"
            + " ORDER BY sc2.stats_column_id FOR XML PATH('')), 1, 2, '') AS COLUMNS,"
            + " CONVERT(varchar(19), STATS_DATE(s.object_id, s.stats_id), 120) AS LAST_ANALYZED,"
            + " CASE s.auto_created WHEN 1 THEN 'YES' ELSE 'NO' END AS AUTO_CREATED,"
            + " CASE s.no_recompute WHEN 1 THEN 'YES' ELSE 'NO' END AS NO_RECOMPUTE"
            + " FROM sys.stats s JOIN sys.tables t ON t.object_id = s.object_id"
            + " JOIN sys.stats_columns sc ON sc.object_id = s.object_id AND sc.stats_id = s.stats_id AND sc.stats_column_id = 1"
            + " JOIN sys.columns c ON c.object_id = sc.object_id AND c.column_id = sc.column_id"
            + " WHERE SCHEMA_NAME(t.schema_id) = ? AND t.name = ? AND c.name = ? ORDER BY s.name";

    /**
     * DBCC SHOW_STATISTICS for the statistics object of the row. DBCC takes no parameters, so the
     * names go in as N'...' literals with quotes doubled and the table name bracketed.
     */
    static String getShowStatistics(String schema, String table, String statistics, String option) {
        // Closing brackets are doubled inside the brackets. For example, schema dbo and table
        // O'Brien give [dbo].[O'Brien], which the next step turns into N'[dbo].[O''Brien]'.
        String object = "[" + schema.replace("]", "]]") + "].[" + table.replace("]", "]]") + "]";
        return "DBCC SHOW_STATISTICS (N'" + object.replace("'", "''") + "', N'" + statistics.replace("'", "''")
                + "') WITH " + option + ", NO_INFOMSGS";
    }

}
