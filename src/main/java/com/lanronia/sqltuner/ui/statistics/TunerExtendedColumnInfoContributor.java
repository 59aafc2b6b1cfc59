/*
 * Collects execution statistics for a statement through the tuning job of the active editor. A
 * pooled connection is borrowed only while the query runs.
 */
package com.lanronia.sqltuner.ui.statistics;

import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.powersql.plan.ui.contrib.ExtendedColumnInfoContributor;
import com.lanronia.sqltuner.core.execution.StatisticQuery;
import com.lanronia.sqltuner.core.execution.StatisticQueryFactory;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * This class knows how to gather live execution plan information about a Tuner SQL statement.
 */
public class TunerExtendedColumnInfoContributor implements ExtendedColumnInfoContributor
{

  @Override
  public Map<Integer, List<Object>> getExtendedPlanStep(String statementId, String datasourceId)
  {
    // Requires the active editor to be an ETTuningJobEditor; any other editor makes this cast
    // throw ClassCastException.
    ETTuningJobEditor  jobEditor = (ETTuningJobEditor) ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    IConnectionPool connectionPool = jobEditor.getTuningJobManager().getConnectionPool();
    Connection connection = connectionPool.checkoutConnection();
    try
    {
      StatisticQuery query = StatisticQueryFactory.createStatisticQuery(jobEditor.getTuningJobManager(), connection, null);
      return query.collectExecutionStatistics(statementId);
    }
    finally
    {
      // Checking the connection back in within finally returns it to the pool even when the query
      // throws.
      connectionPool.checkinConnection(connection);
    }
  }
}
