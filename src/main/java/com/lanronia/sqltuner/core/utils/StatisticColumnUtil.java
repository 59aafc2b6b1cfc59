/*
 * Gives the header text of the statistics-view columns by returning the label each statistics enum
 * constant carries. Every method is a single delegation with no shared state, and a null argument
 * fails with a NullPointerException.
 */
package com.lanronia.sqltuner.core.utils;

import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatistics;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatisticsGroup;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableColumnInfo;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableModification;

/** The column headers of the statistics views. */
public final class StatisticColumnUtil {

    /**
     * Only static lookups exist, so the class is never instantiated.
     */
    private StatisticColumnUtil() {
    }

    public static String getColumnLabelForColumnGroup(EnumStatisticsGroup group) {
        return group.getLabel();
    }

    public static String getColumnLabelForStatistic(EnumStatistics statistic) {
        return statistic.getLabel();
    }

    public static String getColumnLabelForTableModification(EnumTableModification modification) {
        return modification.getLabel();
    }

    /** The header of a column-statistics column. */
    public static String getColumnLabelForColumnStatistic(EnumTableColumnInfo info) {
        return info.getLabel();
    }

    /** The header of a column-information column. */
    public static String getColumnLabelForColumnInfo(EnumTableColumnInfo info) {
        // Takes the same enum as the column-statistics header and returns the same label, so both
        // kinds of column share their header texts.
        return info.getLabel();
    }

    public static String getLabelForConditionType(EnumSkewConditionType conditionType) {
        return conditionType.getLabel();
    }
}
