package com.lanronia.sqltuner.core;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static String field of the core from the bundle key of the same name when
 * the class loads. Renaming a field needs the same rename in the properties file.
 */
public class ETMessages extends NLS {
    private static final String BUNDLE_NAME = ETMessages.class.getName();

    public static String CaseExecutionJob_0;
    public static String CaseExecutionJob_1;
    public static String CaseExecutionJob_2;
    public static String CaseExecutionJob_3;

    public static String CaseStatements_0;

    public static String SourceParser_0;
    public static String SourceParser_1;
    public static String SourceParser_2;
    public static String SourceParser_3;
    public static String SourceParser_4;

    public static String TuningCaseValidator_0;
    public static String TuningCaseValidator_1;

    public static String ETTuningJobManager_0;
    public static String ETTuningJobManager_1;
    public static String ETTuningJobManager_2;
    public static String ETTuningJobManager_3;
    public static String ETTuningJobManager_4;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    private ETMessages() {}
}
