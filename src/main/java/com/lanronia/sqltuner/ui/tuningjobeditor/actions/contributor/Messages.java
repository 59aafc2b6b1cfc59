package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the localized UI strings for this package. The static initializer has NLS fill each public
 * static String field from the Messages properties bundle entry whose key matches the field name.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor.Messages"; //$NON-NLS-1$
	
	public static String TuningJobResultsTabContributor_0;
	public static String TuningJobResultsTabContributor_1;
	public static String TuningJobResultsTabContributor_2;
	public static String TuningJobResultsTabContributor_3;
	public static String TuningJobResultsTabContributor_4;
	
	public static String TuningJobResultsTabContributor_7;
	public static String TuningJobEditorContributor_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class serves only as a static holder.
	 */
	private Messages() {
	}

}
