/*
 * Holds the localized texts for the stored outline wizard and its input page as public static
 * fields. NLS fills them when the class first loads, from a properties bundle whose base name is
 * this class's fully qualified name.
 */
package com.lanronia.sqltuner.ui.wizards.outline;

import org.eclipse.osgi.util.NLS;

/**
 * Externalise Strings
 */
public class ETMessages extends NLS {
	/**
	 * The class name doubles as the bundle base name, so the properties file must sit in this
	 * package under the class's simple name.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();        

    public static String NewStoredOutlineWizard_0;
    public static String NewStoredOutlineWizard_1;
    public static String NewStoredOutlineWizard_2;
    public static String NewStoredOutlineWizard_3;
    public static String NewStoredOutlineWizard_4;
    public static String NewStoredOutlineWizard_5;
    public static String NewStoredOutlineWizard_6;

    public static String NewStoredOutlineWizardPage_0;
    public static String NewStoredOutlineWizardPage_1;
    public static String NewStoredOutlineWizardPage_2;
    public static String NewStoredOutlineWizardPage_4;
    public static String NewStoredOutlineWizardPage_5;
    public static String NewStoredOutlineWizardPage_6;

    public static String OutlineWizard_0;
    public static String OutlineWizard_1;

    public static String OutlineWizardPage_InfoText;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

    /**
     * Only the static fields are meant to be used, so no instances are created.
     */
    private ETMessages() {
    }

}
