package com.lanronia.sqltuner.ui;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static String field from the bundle entry whose key equals the field name
 * when the class loads.
 */
public final class ETMessages extends NLS {

	/**
	 * The bundle name is the qualified class name, so the properties file lives beside this class.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

    public static String TunerManager_0;
    public static String TunerManager_1;
    public static String TunerManager_2;
    public static String TunerManager_4;
    public static String TunerManager_5;

    public static String TunerUIUtils_0;
    public static String TunerUIUtils_1;
    public static String TunerUIUtils_3;
    public static String TunerUIUtils_5;
    public static String TunerUIUtils_6;

    public static String TuningCaseGoToSourceCommand_0;

    public static String ORACLE_EXTENDED_EXECUTION_COLUMNS;

    public static String GROUP_NAME;
    public static String GoToSourceCommand_0;
    public static String GoToSourceCommand_1;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {}
}
