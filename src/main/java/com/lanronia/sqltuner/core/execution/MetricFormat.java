package com.lanronia.sqltuner.core.execution;

import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats a case's execution metrics as plain decimal text: the elapsed time (seconds) rounded to the
 * ELAPSED_TIME_PRECISION preference, the other metrics as they are.
 */
public class MetricFormat
{
    private final ETTuningCase tuningCase;

    public MetricFormat(ETTuningCase tuningCase)
    {
        this.tuningCase = tuningCase;
    }

    /**
     * @return the metric's value, or null when the case has none
     */
    public String format(ETEnumExecutionMetrics metric)
    {
        BigDecimal value = tuningCase.getStatistics().get(metric);
        if (value == null)
        {
            return null;
        }
        if (metric == ETEnumExecutionMetrics.ELAPSED_TIME)
        {
            value = value.setScale(ExecutionPreferences.getElapsedTimePrecision(), RoundingMode.HALF_UP);
        }
        return value.toPlainString();
    }
}
