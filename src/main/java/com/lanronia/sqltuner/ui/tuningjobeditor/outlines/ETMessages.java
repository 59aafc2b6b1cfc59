/*
 * Holds the localized strings used by the outlines grid, the outlines tab and its check-all
 * actions. The static initializer has NLS fill each public static String field from the bundle
 * named by BUNDLE_NAME, matching each field to the key of the same name.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.outlines;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
	
	private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.tuningjobeditor.outlines.ETMessages"; //$NON-NLS-1$
	
	public static String OutlinesGridViewer_2;
	public static String OutlinesGridViewer_3;
	public static String OutlinesGridViewer_4;
	public static String OutlinesGridViewer_5;
	public static String OutlinesGridViewer_6;
	

	public static String OutlinesTab_0;
	public static String OutlinesTab_1;
	public static String OutlinesTab_2;
	public static String OutlinesTab_3;
	public static String OutlinesTab_4;
	public static String OutlinesTab_UseStoredOutlinesMessage;
	public static String OutlinesTab_UseStoredOutlinesMessage2;
	public static String OutlinesTab_UseStoredOutlinesTitle;

	public static String OutlinesAction_0;
	public static String OutlinesAction_1;
	

	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * Private so other classes cannot create instances; the class only carries static fields.
	 */
	private ETMessages() {
	}

}
