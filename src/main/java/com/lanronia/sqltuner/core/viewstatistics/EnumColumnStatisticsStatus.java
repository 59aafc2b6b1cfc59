package com.lanronia.sqltuner.core.viewstatistics;

/**
 * What the user asked for a column's statistics: nothing, gather them, or drop them.
 */
public enum EnumColumnStatisticsStatus {
    NONE, GATHER, DROP
}
