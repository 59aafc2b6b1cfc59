/*
 * Holds localized wizard strings; the NLS static block fills each public static field from the
 * bundle entry with the same key.
 */
package com.lanronia.sqltuner.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
	/**
	 * The bundle is looked up by this class's fully qualified name.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	public static String ScriptPreviewWizardPage_0;

	public static String ScriptPreviewWizardPage_1;

	public static String ScriptPreviewWizardPage_2;

	public static String AbstractCreationWizard_0;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {
	}
}
