/*
 * Holds the two localized compare dialog titles, which NLS fills from the BUNDLE_NAME bundle when
 * the class loads.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.compare;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS
{
	private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.tuningjobeditor.compare.ETMessages";
	public static String ETSQLCompareDialog_0;
	public static String ETSQLCompareDialog_1;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages( BUNDLE_NAME, ETMessages.class );
	}

	private ETMessages()
	{
	}	
}
