/*
 * Holds the localized strings for these dialogs. When the class loads, NLS.initializeMessages
 * fills each public static String field from the bundle entry whose key matches the field's name.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle that NLS resolves in this package.
	 */
	private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.messages"; //$NON-NLS-1$
	/**
	 * Label of the Apply button in BindVariableTitleAreaDialog.
	 */
	public static String TunerSQLEditorDialog2_Apply;
	public static String TunerSQLEditorDialog_0;
	public static String TunerSQLEditorDialog_1;
	public static String TunerSQLEditorDialog_10;
	public static String TunerSQLEditorDialog_11;
	public static String TunerSQLEditorDialog_12;
	public static String TunerSQLEditorDialog_13;
	public static String TunerSQLEditorDialog_2;
	public static String TunerSQLEditorDialog_3;
	public static String TunerSQLEditorDialog_4;
	public static String TunerSQLEditorDialog_5;
	public static String TunerSQLEditorDialog_6;
	public static String TunerSQLEditorDialog_7;
	public static String TunerSQLEditorDialog_8;
	public static String TunerSQLEditorDialog_9;
	public static String TunerSQLEditorDialog_EditCase;
	public static String BindVariablesEditorDialog_0;
	public static String BindVariablesEditorDialog_1;
	public static String BindVariablesEditorDialog_2;
	public static String BindVariablesEditorDialog_3;
	public static String BindVariablesEditorDialog_4;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Not meant to be instantiated; all values are read through the static fields.
	 */
	private Messages() {
	}
	
}
