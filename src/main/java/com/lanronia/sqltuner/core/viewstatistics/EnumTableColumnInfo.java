/*
 * Defines the column statistics shown for each server type, each entry tagged with a label, a
 * group, a numeric flag and a Scope. getTableColumnInfo picks the columns of a main row (Oracle:
 * one row per column; SQL Server: one row per statistics object). getTableHistogramTypes picks the
 * columns of the SQL Server histogram-step sub-rows. getNumericTableColumns joins both lists,
 * keeping only the numeric entries.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import static com.lanronia.sqltuner.core.viewstatistics.EnumStatisticsGroup.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * The column statistics shown per server type, in column order. Oracle: one row per column, from
 * ALL_TAB_COLUMNS / ALL_TAB_COL_STATISTICS. SQL Server: one row per statistics object (sys.stats and
 * the header of DBCC SHOW_STATISTICS), each with its histogram steps as sub-rows.
 */
@SuppressWarnings("nls")
public enum EnumTableColumnInfo {
    /**
     * Declaration order is column order, both in the main row lists and in the histogram step
     * list.
     */
    OWNER("Owner", OBJECT, false, Scope.ORACLE),
    SCHEMA("Schema", OBJECT, false, Scope.SQLSERVER),
    TABLE_NAME("Table", OBJECT, false, Scope.BOTH),
    COLUMN_NAME("Column", OBJECT, false, Scope.ORACLE),
    NAME("Statistics", OBJECT, false, Scope.SQLSERVER),
    COLUMNS("Columns", OBJECT, false, Scope.SQLSERVER),
    DATA_TYPE("Data type", OBJECT, false, Scope.ORACLE),
    NUM_DISTINCT("Distinct values", STATISTICS, true, Scope.ORACLE),
    NUM_NULLS("Nulls", STATISTICS, true, Scope.ORACLE),
    DENSITY("Density", STATISTICS, true, Scope.BOTH),
    AVG_COL_LEN("Average length", STATISTICS, true, Scope.ORACLE),
    ROWS("Rows", STATISTICS, true, Scope.SQLSERVER),
    ROWS_SAMPLED("Rows sampled", STATISTICS, true, Scope.SQLSERVER),
    STEPS("Steps", STATISTICS, true, Scope.SQLSERVER),
    AVERAGE_KEY_LENGTH("Average key length", STATISTICS, true, Scope.SQLSERVER),
    SAMPLE_SIZE("Sample size", STATISTICS, true, Scope.ORACLE),
    LAST_ANALYZED("Last analyzed", STATISTICS, false, Scope.BOTH),
    HISTOGRAM("Histogram", HISTOGRAMS, false, Scope.ORACLE),
    NUM_BUCKETS("Buckets", HISTOGRAMS, true, Scope.ORACLE),
    DATA_LENGTH("Length", OTHERS, true, Scope.ORACLE),
    NULLABLE("Nullable", OTHERS, false, Scope.ORACLE),
    AUTO_CREATED("Auto created", OTHERS, false, Scope.SQLSERVER),
    NO_RECOMPUTE("No recompute", OTHERS, false, Scope.SQLSERVER),
    /**
     * The five SQLSERVER_HISTOGRAM entries are never in a main row list; they only label the step
     * sub-rows beneath a SQL Server statistics row.
     */
    RANGE_HI_KEY("Upper bound", HISTOGRAMS, false, Scope.SQLSERVER_HISTOGRAM),
    RANGE_ROWS("Range rows", HISTOGRAMS, true, Scope.SQLSERVER_HISTOGRAM),
    EQ_ROWS("Equal rows", HISTOGRAMS, true, Scope.SQLSERVER_HISTOGRAM),
    DISTINCT_RANGE_ROWS("Distinct range rows", HISTOGRAMS, true, Scope.SQLSERVER_HISTOGRAM),
    AVG_RANGE_ROWS("Average range rows", HISTOGRAMS, true, Scope.SQLSERVER_HISTOGRAM);

    /**
     * ORACLE and SQLSERVER entries are for one server only, BOTH entries are for both, and
     * SQLSERVER_HISTOGRAM entries are for SQL Server histogram steps.
     */
    private enum Scope {
        ORACLE, SQLSERVER, BOTH, SQLSERVER_HISTOGRAM
    }

    private final String label;
    private final EnumStatisticsGroup group;
    private final boolean numeric;
    private final Scope scope;

    private EnumTableColumnInfo(String label, EnumStatisticsGroup group, boolean numeric, Scope scope) {
        this.label = label;
        this.group = group;
        this.numeric = numeric;
        this.scope = scope;
    }

    public String getLabel() {
        return label;
    }

    public EnumStatisticsGroup getGroup() {
        return group;
    }

    /** The columns of a statistics row of the server type, in column order. */
    public static List<EnumTableColumnInfo> getTableColumnInfo(EnumServerType serverType, ServerVersion version) {
        List<EnumTableColumnInfo> list = new ArrayList<EnumTableColumnInfo>();
        for (EnumTableColumnInfo info : values()) {
            // Oracle gets its ORACLE and BOTH entries, SQL Server gets its SQLSERVER and BOTH
            // entries, and any other server type gets an empty list. The version argument has no
            // effect on the result.
            if (serverType == EnumServerType.ORACLE ? info.scope == Scope.ORACLE || info.scope == Scope.BOTH
                    : serverType == EnumServerType.SQLSERVER && (info.scope == Scope.SQLSERVER || info.scope == Scope.BOTH)) {
                list.add(info);
            }
        }
        return list;
    }

    /** The columns of a histogram step (SQL Server); empty for other server types. */
    public static List<EnumTableColumnInfo> getTableHistogramTypes(EnumServerType serverType, ServerVersion version) {
        List<EnumTableColumnInfo> list = new ArrayList<EnumTableColumnInfo>();
        for (EnumTableColumnInfo info : values()) {
            // Only SQL Server passes this test, so every other server type gets an empty list.
            if (serverType == EnumServerType.SQLSERVER && info.scope == Scope.SQLSERVER_HISTOGRAM) {
                list.add(info);
            }
        }
        return list;
    }

    public static List<EnumTableColumnInfo> getNumericTableColumns(EnumServerType serverType) {
        List<EnumTableColumnInfo> list = new ArrayList<EnumTableColumnInfo>();
        // Both lists are built with a null version, which neither method uses. For SQL Server the
        // result is DENSITY, ROWS, ROWS_SAMPLED, STEPS and AVERAGE_KEY_LENGTH, then RANGE_ROWS,
        // EQ_ROWS, DISTINCT_RANGE_ROWS and AVG_RANGE_ROWS. For Oracle the histogram part adds
        // nothing.
        for (EnumTableColumnInfo info : getTableColumnInfo(serverType, null)) {
            if (info.numeric) {
                list.add(info);
            }
        }
        for (EnumTableColumnInfo info : getTableHistogramTypes(serverType, null)) {
            if (info.numeric) {
                list.add(info);
            }
        }
        return list;
    }

    @SuppressWarnings("rawtypes")
    public static List getColumnGroupList(EnumServerType serverType) {
        if (serverType == EnumServerType.ORACLE) {
            // Oracle main rows carry HISTOGRAM and NUM_BUCKETS, so they need the HISTOGRAMS group.
            // SQL Server histogram columns sit only on step sub-rows, so its list has no such
            // group.
            return Arrays.asList(OBJECT, STATISTICS, HISTOGRAMS, OTHERS);
        }
        return Arrays.asList(OBJECT, STATISTICS, OTHERS);
    }
}
