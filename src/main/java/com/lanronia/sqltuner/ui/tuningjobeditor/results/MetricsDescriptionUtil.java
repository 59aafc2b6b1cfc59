/*
 * Maps an execution metric to its localized description through a switch over the metric
 * constants; constants without a case return null.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;

/**
 * Utility class for relating a performance metric to a user-friendly description
 */
public final class MetricsDescriptionUtil
{
    /**
     * The private constructor prevents instances; only the static lookup is used.
     */
    private MetricsDescriptionUtil()
    {
        // Hide default constructor
    }

    public static String getMetricDescription(ETEnumExecutionMetrics metric)
    {
        // A null metric makes the switch throw NullPointerException, so callers must pass a
        // constant.
        switch (metric)
        {
        case ELAPSED_TIME:
            return ETMessages.MetricsDescriptionUtil_0;

        case PHYSICAL_READS:
            return ETMessages.MetricsDescriptionUtil_1;

        case LOGICAL_READS:
            return ETMessages.MetricsDescriptionUtil_2;

        case CONSISTENT_GETS:
            return ETMessages.MetricsDescriptionUtil_3;

        case BLOCK_GETS:
            return ETMessages.MetricsDescriptionUtil_4;

        case ROWS_RETURNED:
            return ETMessages.MetricsDescriptionUtil_5;

        case CPU_TIME:
            return ETMessages.MetricsDescriptionUtil_6;

        case PARSE_CPU_TIME:
            return ETMessages.MetricsDescriptionUtil_7;

        case ROW_SORTS:
            return ETMessages.MetricsDescriptionUtil_8;

        case MEMORY_SORTS:
            return ETMessages.MetricsDescriptionUtil_9;

        case DISK_SORTS:
            return ETMessages.MetricsDescriptionUtil_10;

        case OPEN_CURSORS:
            return ETMessages.MetricsDescriptionUtil_11;

        case DIRECT_READS:
            return ETMessages.MetricsDescriptionUtil_12;

        case SORTS:
            return ETMessages.MetricsDescriptionUtil_13;

        case SORT_TIME:
            return ETMessages.MetricsDescriptionUtil_14;

        case SORT_OVERFLOWS:
            return ETMessages.MetricsDescriptionUtil_15;
            
        case WRITES:
            return ETMessages.MetricsDescriptionUtil_16;
            
        case MEMORY_USAGE:
            return ETMessages.MetricsDescriptionUtil_17;

        // Any constant not listed above falls through to null, so callers must handle a missing
        // description.
        default:
            return null;
        }
    }
}
