package com.lanronia.sqltuner.core.sga;

import java.util.ArrayList;
import java.util.List;

import com.lanronia.dbconnection.ServerVersion;

/**
 * The V$SQL figures the SGA scan reads for each statement. The alias is the column label in the
 * statistics query.
 */
public enum EnumMetrics {

    EXECUTIONS("EXECUTIONS", false), //$NON-NLS-1$
    ELAPSED_TIME("ELAPSED_TIME", false), //$NON-NLS-1$
    LOGICAL_IO("BUFFER_GETS", false), //$NON-NLS-1$
    PHYSICAL_READS("DISK_READS", false), //$NON-NLS-1$
    CPU_TIME("CPU_TIME", false), //$NON-NLS-1$
    USER_IO_WAIT_TIME("USER_IO_WAIT_TIME", true), //$NON-NLS-1$
    SQL_ID("SQL_ID", true), //$NON-NLS-1$
    CHILD_NO("CHILD_NUMBER", true); //$NON-NLS-1$

    /** First release (10g) whose V$SQL has SQL_ID, CHILD_NUMBER and USER_IO_WAIT_TIME. */
    static final ServerVersion V10_1 = new ServerVersion("10.1"); //$NON-NLS-1$

    private final String column;
    private final boolean since10g;

    private EnumMetrics(String column, boolean since10g) {
        this.column = column;
        this.since10g = since10g;
    }

    /** The V$SQL column and the label of the metric in the statistics query. */
    public String getAlias() {
        return column;
    }

    public static EnumMetrics[] getAvailableMetrics(ServerVersion version) {
        List<EnumMetrics> metrics = new ArrayList<EnumMetrics>();
        for (EnumMetrics metric : values()) {
            if (!metric.since10g || version.compareTo(V10_1) >= 0) {
                metrics.add(metric);
            }
        }
        return metrics.toArray(new EnumMetrics[metrics.size()]);
    }
}
