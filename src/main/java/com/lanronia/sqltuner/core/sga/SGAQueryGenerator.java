package com.lanronia.sqltuner.core.sga;

import com.lanronia.dbconnection.ServerVersion;

/**
 * The Oracle queries of the SGA (shared pool) scan. They are run as plain text by the host's SQL
 * engine, which takes no parameters, so filter values are written in as quoted literals.
 */
@SuppressWarnings("nls")
public final class SGAQueryGenerator {

    private SGAQueryGenerator() {
    }

    /**
     * The top statements of V$SQL by the ordering metric, descending, at most maxRetrievedQueries
     * rows, filtered on every non-empty filter value. Columns: SQL_TEXT, USERNAME,
     * PARSING_SCHEMA_NAME (10.2+) and one per available metric, labelled with its alias.
     */
    public static String getStatisticsQuery(ServerVersion version, StatisticsQueryInfo info) {
        StringBuilder sb = new StringBuilder("SELECT * FROM (SELECT ");
        sb.append(isAtLeast(version, EnumMetrics.V10_1) ? "s.SQL_FULLTEXT" : "s.SQL_TEXT").append(" AS SQL_TEXT, u.USERNAME");
        if (isAtLeast(version, ServerVersion.V10_2)) {
            sb.append(", s.PARSING_SCHEMA_NAME");
        }
        for (EnumMetrics metric : EnumMetrics.getAvailableMetrics(version)) {
            sb.append(", s.").append(metric.getAlias());
        }
        sb.append(" FROM V$SQL s, ALL_USERS u WHERE u.USER_ID = s.PARSING_USER_ID");
        appendFilter(sb, "u.USERNAME", info.getUserFilterValue());
        if (isAtLeast(version, ServerVersion.V10_2)) {
            appendFilter(sb, "s.PARSING_SCHEMA_NAME", info.getSchemaFilterValue());
        }
        appendFilter(sb, "s.MODULE", info.getModuleFilterValue());
        appendFilter(sb, "s.ACTION", info.getActionFilterValue());
        if (isAtLeast(version, EnumMetrics.V10_1)) {
            appendFilter(sb, "s.SERVICE", info.getServiceFilterValue());
        }
        EnumMetrics order = info.getOrderingMetric() != null ? info.getOrderingMetric() : EnumMetrics.CPU_TIME;
        sb.append(" ORDER BY s.").append(order.getAlias()).append(" DESC) WHERE ROWNUM <= ").append(info.getMaxRetrievedQueries());
        return sb.toString();
    }

    /** The users that parsed statements in the shared pool. */
    public static String getUserQuery() {
        return "SELECT DISTINCT u.USERNAME FROM V$SQL s, ALL_USERS u WHERE u.USER_ID = s.PARSING_USER_ID ORDER BY 1";
    }

    public static String getModuleQuery() {
        return distinct("MODULE");
    }

    public static String getActionQuery() {
        return distinct("ACTION");
    }

    /** @throws ETVersionNotSupportedException before 10.2, whose V$SQL has no PARSING_SCHEMA_NAME */
    public static String getSchemaQuery(ServerVersion version) throws ETVersionNotSupportedException {
        if (!isAtLeast(version, ServerVersion.V10_2)) {
            throw new ETVersionNotSupportedException("V$SQL.PARSING_SCHEMA_NAME needs Oracle 10.2, not " + version);
        }
        return distinct("PARSING_SCHEMA_NAME");
    }

    /** @throws ETVersionNotSupportedException before 10g, whose V$SQL has no SERVICE */
    public static String getServiceQuery(ServerVersion version) throws ETVersionNotSupportedException {
        if (!isAtLeast(version, EnumMetrics.V10_1)) {
            throw new ETVersionNotSupportedException("V$SQL.SERVICE needs Oracle 10g, not " + version);
        }
        return distinct("SERVICE");
    }

    /**
     * A MessageFormat pattern for the captured binds of one cursor: {0} the SQL_ID, {1} the child
     * number. Columns POSITION, VALUE_STRING, DATATYPE_STRING.
     */
    public static String getBindVariablesQuery() {
        return "SELECT POSITION, VALUE_STRING, DATATYPE_STRING FROM V$SQL_BIND_CAPTURE WHERE SQL_ID = ''{0}'' AND CHILD_NUMBER = {1} ORDER BY POSITION";
    }

    private static String distinct(String column) {
        return "SELECT DISTINCT " + column + " FROM V$SQL WHERE " + column + " IS NOT NULL ORDER BY 1";
    }

    private static void appendFilter(StringBuilder sb, String column, String value) {
        if (value != null && value.length() > 0) {
            sb.append(" AND ").append(column).append(" = '").append(value.replace("'", "''")).append('\'');
        }
    }

    private static boolean isAtLeast(ServerVersion version, ServerVersion minimum) {
        return version.compareTo(minimum) >= 0;
    }
}
