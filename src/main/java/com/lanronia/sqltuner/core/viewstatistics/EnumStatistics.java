/*
 * Defines every table statistic shown in the grids, each with a label, a column group, a numeric
 * flag and the server types that show it. getStatisticsForServerType turns these flags, and for
 * Oracle the server version, into the ordered column list of a grid. The other static methods give
 * the group headers, the numeric columns and the fixed entries that callers use to find a row's
 * name, owner and last-analysis date.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import static com.lanronia.sqltuner.core.viewstatistics.EnumStatisticsGroup.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * The table statistics shown per server type, in column order (the first is the tree column). Oracle
 * ones are named after ALL_TABLES / ALL_TAB_STATISTICS columns; SQL Server ones come from
 * sys.tables, sys.partitions, sys.allocation_units and sys.stats.
 */
@SuppressWarnings("nls")
public enum EnumStatistics {
    /**
     * The constructor arguments are the label, the group, the numeric flag, whether Oracle shows
     * it, whether SQL Server shows it, and the first Oracle version that has it (null when every
     * version has it). Declaration order is the column order that both servers' lists keep.
     */
    TABLE_NAME("Table", OBJECT, false, true, true, null),
    OWNER("Owner", OBJECT, false, true, true, null),
    TABLE_QUALIFIER("Catalog", OBJECT, false, false, true, null),
    NUM_ROWS("Rows", STATISTICS, true, true, true, null),
    BLOCKS("Blocks", STATISTICS, true, true, false, null),
    EMPTY_BLOCKS("Empty blocks", STATISTICS, true, true, false, null),
    AVG_SPACE("Average free space", STATISTICS, true, true, false, null),
    CHAIN_CNT("Chained rows", STATISTICS, true, true, false, null),
    AVG_ROW_LEN("Average row length", STATISTICS, true, true, false, null),
    SAMPLE_SIZE("Sample size", STATISTICS, true, true, false, null),
    DATA_PAGES("Data pages", STATISTICS, true, false, true, null),
    USED_PAGES("Used pages", STATISTICS, true, false, true, null),
    LAST_ANALYZED("Last analyzed", STATISTICS, false, true, true, null),
    GLOBAL_STATS("Global statistics", OTHERS, false, true, false, null),
    USER_STATS("User statistics", OTHERS, false, true, false, null),
    /**
     * The "10.1" text becomes a ServerVersion when the enum is initialised, so a badly formed
     * version text fails then, not when the list is built.
     */
    STATTYPE_LOCKED("Locked", OTHERS, false, true, false, "10.1"),
    STALE_STATS("Stale", OTHERS, false, true, false, "10.1"),
    STATISTICS_COUNT("Statistics", OTHERS, true, false, true, null);

    private final String label;
    private final EnumStatisticsGroup group;
    private final boolean numeric;
    private final boolean oracle;
    private final boolean sqlServer;
    private final ServerVersion oracleSince;

    private EnumStatistics(String label, EnumStatisticsGroup group, boolean numeric, boolean oracle, boolean sqlServer,
            String oracleSince) {
        this.label = label;
        this.group = group;
        this.numeric = numeric;
        this.oracle = oracle;
        this.sqlServer = sqlServer;
        // A null oracleSince means the entry needs no minimum Oracle version.
        this.oracleSince = oracleSince == null ? null : new ServerVersion(oracleSince);
    }

    public String getLabel() {
        return label;
    }

    public EnumStatisticsGroup getGroup() {
        return group;
    }

    /** The statistics of the server type and version, in column order; empty for other types. */
    public static List<EnumStatistics> getStatisticsForServerType(EnumServerType serverType, ServerVersion version) {
        List<EnumStatistics> list = new ArrayList<EnumStatistics>();
        for (EnumStatistics statistic : values()) {
            // For Oracle, an entry needs its oracle flag and a version of at least oracleSince; an
            // unknown (null) version keeps every Oracle entry. With version 9.2, for example,
            // compareTo(10.1) is below zero, so STATTYPE_LOCKED and STALE_STATS are left out. Any
            // server type other than Oracle or SQL Server fails both branches and gets an empty
            // list.
            if (serverType == EnumServerType.ORACLE ? statistic.oracle
                    && (statistic.oracleSince == null || version == null || version.compareTo(statistic.oracleSince) >= 0)
                    : serverType == EnumServerType.SQLSERVER && statistic.sqlServer) {
                list.add(statistic);
            }
        }
        return list;
    }

    public static List<EnumStatisticsGroup> getColumnGroupList(EnumServerType serverType) {
        if (serverType == EnumServerType.ORACLE) {
            // No EnumStatistics entry is in MODIFICATIONS; that group's columns come from
            // EnumTableModification, which has entries only for Oracle, so SQL Server's list
            // leaves it out.
            return Arrays.asList(OBJECT, STATISTICS, MODIFICATIONS, OTHERS);
        }
        return Arrays.asList(OBJECT, STATISTICS, OTHERS);
    }

    /**
     * Numeric entries of both server types, unfiltered by server or version, so the result can
     * hold columns that a given grid does not show.
     */
    public static List<EnumStatistics> getNumericStatistics() {
        List<EnumStatistics> list = new ArrayList<EnumStatistics>();
        for (EnumStatistics statistic : values()) {
            if (statistic.numeric) {
                list.add(statistic);
            }
        }
        return list;
    }

    /**
     * The server type is ignored here and in the two methods below: both servers share the same
     * name, owner and last-analysed entries.
     */
    public static EnumStatistics getLastAnalyzedStatistic(EnumServerType serverType) {
        return LAST_ANALYZED;
    }

    public static EnumStatistics getNameStatistic(EnumServerType serverType) {
        return TABLE_NAME;
    }

    /** The owner (Oracle) or schema (SQL Server) of the table; the name is spelt as its callers spell it. */
    public static EnumStatistics getObjectOwnerStatitsic(EnumServerType serverType) {
        return OWNER;
    }
}
