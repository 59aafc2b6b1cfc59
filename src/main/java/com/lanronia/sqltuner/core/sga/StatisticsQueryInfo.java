/*
 * Carries the settings of one SGA scan into SGAQueryGenerator.getStatisticsQuery, which reads each
 * field once while building its text; it holds no logic and checks nothing, so every value is
 * taken as set. The schema filter is read only for 10.2 and later and the service filter only for
 * 10g and later, so on older servers those two values are ignored.
 */
package com.lanronia.sqltuner.core.sga;

/**
 * What the SGA scan asks for: how many statements, ordered by which metric, and the filter values
 * (an empty or null value means no filter).
 */
public class StatisticsQueryInfo {

    /**
     * Written as the ROWNUM bound of the query; left at its default 0 the query asks for ROWNUM <=
     * 0 and returns no rows.
     */
    private int maxRetrievedQueries;
    /**
     * Null means the query orders by CPU_TIME.
     */
    private EnumMetrics orderingMetric;
    private String userFilterValue;
    private String actionFilterValue;
    private String moduleFilterValue;
    private String schemaFilterValue;
    private String serviceFilterValue;

    public int getMaxRetrievedQueries() {
        return maxRetrievedQueries;
    }

    public void setMaxRetrievedQueries(int maxRetrievedQueries) {
        this.maxRetrievedQueries = maxRetrievedQueries;
    }

    public EnumMetrics getOrderingMetric() {
        return orderingMetric;
    }

    public void setOrderingMetric(EnumMetrics orderingMetric) {
        this.orderingMetric = orderingMetric;
    }

    public String getUserFilterValue() {
        return userFilterValue;
    }

    public void setUserFilterValue(String userFilterValue) {
        this.userFilterValue = userFilterValue;
    }

    public String getActionFilterValue() {
        return actionFilterValue;
    }

    public void setActionFilterValue(String actionFilterValue) {
        this.actionFilterValue = actionFilterValue;
    }

    public String getModuleFilterValue() {
        return moduleFilterValue;
    }

    public void setModuleFilterValue(String moduleFilterValue) {
        this.moduleFilterValue = moduleFilterValue;
    }

    public String getSchemaFilterValue() {
        return schemaFilterValue;
    }

    public void setSchemaFilterValue(String schemaFilterValue) {
        this.schemaFilterValue = schemaFilterValue;
    }

    public String getServiceFilterValue() {
        return serviceFilterValue;
    }

    public void setServiceFilterValue(String serviceFilterValue) {
        this.serviceFilterValue = serviceFilterValue;
    }
}
