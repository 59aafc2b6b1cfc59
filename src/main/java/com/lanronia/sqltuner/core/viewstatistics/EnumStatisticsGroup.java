/*
 * Names the column groups that head the statistics grids, each with a display label; the
 * per-server group lists in the other enums pick from these.
 */
package com.lanronia.sqltuner.core.viewstatistics;

/**
 * The column groups of the statistics grids.
 */
@SuppressWarnings("nls")
public enum EnumStatisticsGroup {
    OBJECT("Object"), STATISTICS("Statistics"), MODIFICATIONS("Modifications"), HISTOGRAMS("Histograms"), OTHERS("Others");

    private final String label;

    private EnumStatisticsGroup(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
