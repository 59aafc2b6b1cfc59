/*
 * Holds the localized strings used by these actions; NLS fills each public static String field
 * from a bundle named after this class, matching property keys to field names.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
    /**
     * The bundle base name is the fully qualified class name, so the properties file sits beside
     * this class in the same package.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();

    public static String AddDatabaseObjectAction_0;

    public static String AddSQLFileAction_0;

    public static String AddSQLFileAction_1;

    public static String AddSQLFileAction_2;

    public static String AddSQLTextAction_0;

    public static String ClearCaseExecutionFieldsAction_0;

    public static String ClearCaseExecutionFieldsAction_1;

    public static String ClearCaseExecutionFieldsAction_2;

    public static String DeleteSelectedCasesAction_0;

    public static String DeleteSelectedCasesAction_1;

    public static String EnumUITuningCaseCategory_4;

    public static String EnumUITuningCaseCategory_SAME_PLAN;

    public static String DeleteCasesAction_0;

    public static String DeleteCasesAction_1;

    public static String FilterCasesAction_0;

    public static String FilterCasesAction_1;

    public static String EnumUITuningCaseCategory_0;

    public static String EnumUITuningCaseCategory_1;

    public static String EnumUITuningCaseCategory_2;

    public static String EnumUITuningCaseCategory_3;

    public static String ViewStatisticsAction_1;

    public static String ScanSGAAction_0;

    public static String ScanSGAAction_1;

    public static String ScanSGAAction_2;

    public static String ScanSGAAction_3;

    static {
        // Runs once on first access to the class, so every field is filled before any action reads
        // it.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * The private constructor stops instances from being created; all access goes through the
     * static fields.
     */
    private ETMessages() {

    }
}
