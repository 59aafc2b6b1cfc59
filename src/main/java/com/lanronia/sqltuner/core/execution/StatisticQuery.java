package com.lanronia.sqltuner.core.execution;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the live execution figures of a statement's plan steps from the server. Only Oracle keeps them
 * ({@code V$SQL_PLAN_STATISTICS_ALL}); for other servers the query is null and nothing is collected.
 */
public class StatisticQuery
{
    private final Connection connection;
    private final String query;

    StatisticQuery(Connection connection, String query)
    {
        this.connection = connection;
        this.query = query;
    }

    /**
     * @param statementId the server's id of the statement (Oracle SQL_ID)
     * @return per plan step id, its figures in the order of the plan view's extra columns (starts, actual rows,
     *         elapsed time in ms, buffer gets, disk reads); empty when the server keeps none
     */
    public Map<Integer, List<Object>> collectExecutionStatistics(String statementId)
    {
        if (query == null)
        {
            return Collections.emptyMap();
        }
        Map<Integer, List<Object>> steps = new LinkedHashMap<Integer, List<Object>>();
        try
        {
            PreparedStatement statement = connection.prepareStatement(query);
            try
            {
                statement.setString(1, statementId);
                ResultSet rs = statement.executeQuery();
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                    List<Object> values = new ArrayList<Object>();
                    for (int i = 2; i <= columns; i++)
                    {
                        values.add(rs.getObject(i));
                    }
                    steps.put(rs.getInt(1), values);
                }
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return steps;
    }
}
