/*
 * Lists the Oracle table-modification columns, each tagged with a label, a group, a numeric flag,
 * the one tree level that shows it (0 for every level) and the first Oracle version that has it.
 * getTableModificationTypes filters these by level and version to give the columns of a table,
 * partition or subpartition row. SQL Server gets empty lists and null lookups.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import static com.lanronia.sqltuner.core.viewstatistics.EnumStatisticsGroup.*;

import java.util.ArrayList;
import java.util.List;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * The DML counts Oracle keeps for monitored tables (ALL_TAB_MODIFICATIONS): level 1 is the table,
 * level 2 its partitions, level 3 their subpartitions. SQL Server has none.
 */
@SuppressWarnings("nls")
public enum EnumTableModification {
    /**
     * Arguments: label, group, numeric flag, level (0 for every level), and the first Oracle
     * version that has the entry (null for every version).
     */
    TABLE_OWNER("Owner", OBJECT, false, 1, null),
    TABLE_NAME("Table", OBJECT, false, 1, null),
    PARTITION_NAME("Partition", OBJECT, false, 2, null),
    SUBPARTITION_NAME("Subpartition", OBJECT, false, 3, null),
    INSERTS("Inserts", MODIFICATIONS, true, 0, null),
    UPDATES("Updates", MODIFICATIONS, true, 0, null),
    DELETES("Deletes", MODIFICATIONS, true, 0, null),
    TIMESTAMP("Modified", MODIFICATIONS, false, 0, null),
    TRUNCATED("Truncated", MODIFICATIONS, false, 0, null),
    /**
     * DROP_SEGMENTS is shown only for Oracle 10.1 or later, or when the version is unknown.
     */
    DROP_SEGMENTS("Dropped segments", MODIFICATIONS, true, 0, "10.1");

    private final String label;
    private final EnumStatisticsGroup group;
    private final boolean numeric;
    /** The only level the entry is shown at, or 0 for every level. */
    private final int level;
    private final ServerVersion since;

    private EnumTableModification(String label, EnumStatisticsGroup group, boolean numeric, int level, String since) {
        this.label = label;
        this.group = group;
        this.numeric = numeric;
        this.level = level;
        this.since = since == null ? null : new ServerVersion(since);
    }

    public String getLabel() {
        return label;
    }

    public EnumStatisticsGroup getGroup() {
        return group;
    }

    /** The entries of a level (1 table, 2 partition, 3 subpartition), in column order. */
    public static List<EnumTableModification> getTableModificationTypes(EnumServerType serverType, ServerVersion version, int level) {
        List<EnumTableModification> list = new ArrayList<EnumTableModification>();
        // Any server type other than Oracle returns at once with an empty list.
        if (serverType != EnumServerType.ORACLE) {
            return list;
        }
        for (EnumTableModification modification : values()) {
            // For example, with level 2 and version 9.2 the result is PARTITION_NAME, INSERTS,
            // UPDATES, DELETES, TIMESTAMP and TRUNCATED. The owner and table name are level 1
            // only, so partition rows do not repeat them, and DROP_SEGMENTS fails the version
            // test.
            if ((modification.level == 0 || modification.level == level)
                    && (modification.since == null || version == null || version.compareTo(modification.since) >= 0)) {
                list.add(modification);
            }
        }
        return list;
    }

    public static List<EnumTableModification> getNumericTableModificationStats() {
        // The list covers all levels and is not filtered by version, so it can include
        // DROP_SEGMENTS for an older server.
        List<EnumTableModification> list = new ArrayList<EnumTableModification>();
        for (EnumTableModification modification : values()) {
            if (modification.numeric) {
                list.add(modification);
            }
        }
        return list;
    }

    public static EnumTableModification getTableNameInformation(EnumServerType serverType) {
        // This method and the next return null for any server type other than Oracle, so callers
        // must check for null before using the result.
        return serverType == EnumServerType.ORACLE ? TABLE_NAME : null;
    }

    public static EnumTableModification getOwnerInformation(EnumServerType serverType) {
        return serverType == EnumServerType.ORACLE ? TABLE_OWNER : null;
    }
}
