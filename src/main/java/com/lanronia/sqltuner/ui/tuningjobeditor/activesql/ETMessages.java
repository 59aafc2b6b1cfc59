/*
 * Exposes localized UI strings as public static String fields. When the class is first loaded, the
 * static block has Eclipse NLS fill each field from the bundle key with the same name.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
	/**
	 * The fully qualified class name serves as the bundle base name, so the properties file must
	 * sit in this package and be named after the class.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	/**
	 * Field names double as bundle keys. Renaming a field means renaming its key too, or NLS
	 * leaves the field holding a missing-message placeholder.
	 */
	public static String ActiveSQLFilterPage1_0;
	public static String ActiveSQLFilterPage1_1;
	public static String ActiveSQLFilterPage1_10;
	public static String ActiveSQLFilterPage1_11;
	public static String ActiveSQLFilterPage1_12;
	public static String ActiveSQLFilterPage1_13;
	public static String ActiveSQLFilterPage1_14;
	public static String ActiveSQLFilterPage1_15;
	public static String ActiveSQLFilterPage1_2;
	public static String ActiveSQLFilterPage1_3;
	public static String ActiveSQLFilterPage1_4;
	public static String ActiveSQLFilterPage1_5;
	public static String ActiveSQLFilterPage1_6;
	public static String ActiveSQLFilterPage1_7;
	public static String ActiveSQLFilterPage1_8;
	public static String ActiveSQLFilterPage1_9;
	public static String ActiveSQLFilterPage1_16;
	public static String ActiveSQLFilterPage2_0;
	public static String ActiveSQLFilterPage2_1;
	public static String ActiveSQLFilterPage2_2;
	public static String ActiveSQLFilterPage2_3;
	public static String ActiveSQLFilterWizard_0;
	public static String ActiveSQLFilterWizard_1;
	public static String ActiveSQLFilterWizard_2;
	public static String ActiveSQLFilterWizard_3;
	public static String ActiveSQLFilterWizard_4;
	public static String ETTuningActiveSQLGridViewer_1;
	
	public static String PopulateSGAFiltersOperation_0;
	public static String PopulateSGAStatisticsOperation_0;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * The constructor is private because only the static fields are used.
	 */
	private ETMessages() {
	}
}
