package com.lanronia.sqltuner.core.viewstatistics;

/**
 * The histogram of an Oracle column (ALL_TAB_COL_STATISTICS.HISTOGRAM).
 */
public enum EnumHistogramType {
    NONE, FREQUENCY, HEIGHT_BALANCED;

    /** The type for the dictionary value ("HEIGHT BALANCED" and the like); NONE when unknown or null. */
    public static EnumHistogramType fromDictionary(String value) {
        if (value != null) {
            for (EnumHistogramType type : values()) {
                if (type.name().equals(value.trim().replace(' ', '_'))) {
                    return type;
                }
            }
        }
        return NONE;
    }
}
