package com.lanronia.sqltuner.core.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class CaseExecutionJobTest
{
    @Test
    void executionFillsTimeAndRowsAndMarksADifferentRowCount()
    {
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        job.setDatasourceID("tuner");
        job.setServerType(EnumServerType.POSTGRESQL);
        ETTuningCase root = newCase("SELECT g FROM generate_series(1, 20) g");
        ETTuningCase same = newCase("SELECT g FROM generate_series(1, 20) g ORDER BY g DESC");
        ETTuningCase fewer = newCase("SELECT g FROM generate_series(1, 15) g");
        root.getChildrenCases().addAll(List.of(same, fewer));

        new CaseExecutionJob(new ETTuningJobManager(job), List.of(fewer, same, root), 5, 2, true, false)
                .run(new NullProgressMonitor());

        assertEquals(new BigDecimal(20), root.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED));
        assertTrue(root.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME).signum() > 0);
        assertEquals(ETEnumCaseExecution.EXECUTED, same.getExecutionState());
        assertTrue(same.getMarkers().isEmpty());
        assertEquals(ETEnumCaseExecution.FAILED, fewer.getExecutionState());
        assertEquals(ETEnumMarkerType.EXECUTION_FAIL, fewer.getMarkers().get(0).getType());
    }

    private static ETTuningCase newCase(String sql)
    {
        ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        tuningCase.setName(sql);
        tuningCase.setStatement(sql);
        return tuningCase;
    }
}
