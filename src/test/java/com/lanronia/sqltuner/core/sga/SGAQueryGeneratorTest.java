/*
 * Checks the SQL text generated for reading statement statistics from Oracle's V$SQL views, and
 * how that text depends on the server version and on the filter settings.
 */
package com.lanronia.sqltuner.core.sga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.ServerVersion;

class SGAQueryGeneratorTest {

    @Test
    void topStatementsByMetricWithTwoFiltersAndRowLimit() {
        StatisticsQueryInfo info = new StatisticsQueryInfo();
        // The empty action filter adds no condition, while the user and module filters each add
        // one AND condition.
        info.setMaxRetrievedQueries(5);
        info.setOrderingMetric(EnumMetrics.ELAPSED_TIME);
        info.setUserFilterValue("SCOTT");
        info.setModuleFilterValue("O'Brien app");
        info.setActionFilterValue("");
        // The ordered query is wrapped in an outer ROWNUM <= 5, so rows are cut only after
        // sorting. The quote in O'Brien is doubled inside the literal.
        assertEquals("SELECT * FROM (SELECT s.SQL_FULLTEXT AS SQL_TEXT, u.USERNAME, s.PARSING_SCHEMA_NAME, s.EXECUTIONS,"
                + " s.ELAPSED_TIME, s.BUFFER_GETS, s.DISK_READS, s.CPU_TIME, s.USER_IO_WAIT_TIME, s.SQL_ID, s.CHILD_NUMBER"
                + " FROM V$SQL s, ALL_USERS u WHERE u.USER_ID = s.PARSING_USER_ID AND u.USERNAME = 'SCOTT'"
                + " AND s.MODULE = 'O''Brien app' ORDER BY s.ELAPSED_TIME DESC) WHERE ROWNUM <= 5",
                SGAQueryGenerator.getStatisticsQuery(ServerVersion.V10_2, info));
    }

    @Test
    void oracle9HasNoSqlIdSchemaOrServiceColumns() throws Exception {
        ServerVersion v9 = new ServerVersion("9.2");
        assertEquals(5, EnumMetrics.getAvailableMetrics(v9).length);
        // On Oracle 9.2, asking for the schema or the service query throws
        // ETVersionNotSupportedException rather than returning SQL.
        assertThrows(ETVersionNotSupportedException.class, () -> SGAQueryGenerator.getSchemaQuery(v9));
        assertThrows(ETVersionNotSupportedException.class, () -> SGAQueryGenerator.getServiceQuery(v9));
        assertEquals("SELECT DISTINCT SERVICE FROM V$SQL WHERE SERVICE IS NOT NULL ORDER BY 1",
                SGAQueryGenerator.getServiceQuery(ServerVersion.V10_2));
    }

    @Test
    void bindCaptureQueryTakesSqlIdAndChild() {
        // The pattern itself supplies the quotes around argument 0, the SQL id, so callers pass
        // bare values; argument 1 is the child number.
        assertEquals("SELECT POSITION, VALUE_STRING, DATATYPE_STRING FROM V$SQL_BIND_CAPTURE"
                + " WHERE SQL_ID = 'a1b2c3' AND CHILD_NUMBER = 0 ORDER BY POSITION",
                MessageFormat.format(SGAQueryGenerator.getBindVariablesQuery(), "a1b2c3", "0"));
    }
}
