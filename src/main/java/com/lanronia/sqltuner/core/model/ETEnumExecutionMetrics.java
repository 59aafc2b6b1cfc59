package com.lanronia.sqltuner.core.model;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/** Execution statistics of a case; the keys of {@link ETTuningCase#getStatistics()}. */
public enum ETEnumExecutionMetrics implements Enumerator {
    ELAPSED_TIME(0), PHYSICAL_READS(1), LOGICAL_READS(2), CPU_TIME(3), DIRECT_READS(4), SORTS(5), SORT_TIME(6),
    SORT_OVERFLOWS(7), CONSISTENT_GETS(8), BLOCK_GETS(9), ROWS_RETURNED(10), PARSE_CPU_TIME(11), ROW_SORTS(12),
    MEMORY_SORTS(13), DISK_SORTS(14), OPEN_CURSORS(15), WRITES(16), MEMORY_USAGE(17);

    private final int value;

    private ETEnumExecutionMetrics(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name();
    }

    public String getLiteral() {
        return name();
    }

    /** The metrics Oracle reports (V$SQL and the session statistics), in display order. */
    public static List<ETEnumExecutionMetrics> getOrderedExecutionMetricsForOracle() {
        return Arrays.asList(ELAPSED_TIME, PHYSICAL_READS, LOGICAL_READS, CPU_TIME, CONSISTENT_GETS, BLOCK_GETS,
                ROWS_RETURNED, PARSE_CPU_TIME, ROW_SORTS, MEMORY_SORTS, DISK_SORTS, OPEN_CURSORS);
    }

    /** The metrics DB2 reports (dynamic SQL snapshot), in display order. */
    public static List<ETEnumExecutionMetrics> getOrderedExecutionMetricsForDB2() {
        return Arrays.asList(ELAPSED_TIME, PHYSICAL_READS, LOGICAL_READS, CPU_TIME, DIRECT_READS, SORTS, SORT_TIME,
                SORT_OVERFLOWS, ROWS_RETURNED, WRITES);
    }

    /** The metrics SQL Server reports (query statistics), in display order. */
    public static List<ETEnumExecutionMetrics> getOrderedExecutionMetricsForSQLServer() {
        return Arrays.asList(ELAPSED_TIME, PHYSICAL_READS, LOGICAL_READS, CPU_TIME, ROWS_RETURNED, WRITES,
                MEMORY_USAGE);
    }
}
