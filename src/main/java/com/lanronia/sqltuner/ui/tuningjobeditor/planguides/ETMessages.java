package com.lanronia.sqltuner.ui.tuningjobeditor.planguides;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
	/**
	 * NLS loads the properties file whose base name is this class's fully qualified name, so the
	 * bundle must sit beside this class under the same name.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}
	
	/**
	 * Never instantiated; only the static fields are used, filled in by the static initializer.
	 */
	private ETMessages() {}

	/* Start of Plan Guide Grid Viewer messages */
	public static String PlanguideGridViewer_2;
	/**
	 * Each field is set from the bundle entry whose key equals the field name, so renaming a field
	 * means renaming its key too.
	 */
	public static String PlanguideGridViewer_3;
	public static String PlanguideGridViewer_4;
	public static String PlanguideGridViewer_5;
	public static String PlanguideGridViewer_7;
	public static String PlanguideGridViewer_8;
	public static String PlanguideGridViewer_9;
	public static String PlanguideGridViewer_10;
	/* End of Plan Guide Grid Viewer messages */

	/* Start of Plan guide Tab messages */
	public static String PlanguideTab_0;
	public static String PlanguideTab_1;
	public static String PlanguideTab_2;
	public static String PlanguideTab_3;
	public static String PlanguideTab_4;
	public static String PlanguideTab_UseStoredPlanguideMessage;
	public static String PlanguideTab_UseStoredPlanguideTitle;
	/* End of Plan guide Tab messages */
	
	/* Start of Plan guide Action messages */
	public static String PlanguideAction_0;
	public static String PlanguideAction_1;
	/* End of Plan guide Action messages */	
}
