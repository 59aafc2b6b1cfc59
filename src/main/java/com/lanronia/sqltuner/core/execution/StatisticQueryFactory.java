package com.lanronia.sqltuner.core.execution;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

import java.sql.Connection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Makes the statistic query for the job's server type.
 */
public final class StatisticQueryFactory
{
    /** The last child cursor's figures per plan step, for the plan view's Oracle columns */
    @SuppressWarnings("nls")
    static final String ORACLE_QUERY = "SELECT id, last_starts, last_output_rows, last_elapsed_time / 1000,"
            + " last_cr_buffer_gets + last_cu_buffer_gets, last_disk_reads FROM v$sql_plan_statistics_all"
            + " WHERE sql_id = ? AND child_number = (SELECT MAX(child_number) FROM v$sql_plan_statistics_all s"
            + " WHERE s.sql_id = v$sql_plan_statistics_all.sql_id) ORDER BY id";

    private StatisticQueryFactory()
    {
    }

    /**
     * @param monitor unused; callers pass null
     */
    public static StatisticQuery createStatisticQuery(ETTuningJobManager manager, Connection connection, IProgressMonitor monitor)
    {
        boolean oracle = manager.getTuningJob().getServerType() == EnumServerType.ORACLE;
        return new StatisticQuery(connection, oracle ? ORACLE_QUERY : null);
    }
}
