/*
 * Holds the report action's texts as static fields. NLS fills these from the bundle by field name
 * when the class loads, so each properties key must match a field name exactly.
 */
package com.lanronia.sqltuner.reporting.actions;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the tuning job report, filled from ETMessages.properties when the class loads.
 */
public class ETMessages extends NLS {
    /**
     * This base name resolves to ETMessages.properties and its locale variants in this package.
     */
    private static final String BUNDLE_NAME = "com.lanronia.sqltuner.reporting.actions.ETMessages"; //$NON-NLS-1$
    public static String TuningJobReportAction_0;
    public static String TuningJobReportAction_1;
    public static String TuningJobReportAction_2;
    public static String TuningJobReportAction_Job;
    public static String TuningJobReportAction_Datasource;
    public static String TuningJobReportAction_Server;
    public static String TuningJobReportAction_Catalog;
    public static String TuningJobReportAction_Schema;
    public static String TuningJobReportAction_Case;
    public static String TuningJobReportAction_SQL;
    public static String TuningJobReportAction_Cost;
    public static String TuningJobReportAction_ElapsedTime;
    public static String TuningJobReportAction_Rows;
    public static String TuningJobReportAction_Winner;
    public static String TuningJobReportAction_Yes;

    static {
        // NLS gives any field without a matching key a "missing message" text rather than leaving
        // it null.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * This is never instantiated: only the static fields are used.
     */
    private ETMessages() {
    }
}
