/*
 * Exposes the plan guide wizard's localized strings as public static fields, which Eclipse NLS
 * fills from a resource bundle when the class is first loaded. Callers read the fields directly.
 */
package com.lanronia.sqltuner.ui.wizards.planguide;

import org.eclipse.osgi.util.NLS;

/**
 *
 * Class: ETMessages Description: A simple facade for retrieving internationalized messages.
 */
@SuppressWarnings("javadoc")
public class ETMessages extends NLS
{
	/**
	 * The bundle base name is the fully qualified class name, so NLS looks for a properties file
	 * next to this class that has the same simple name.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

    /**
     * NLS assigns each value by matching the field name to a bundle key, so renaming a field
     * without renaming its key leaves that field unresolved.
     */
    public static String PlanGuideWizard_0;
    public static String PlanGuideWizard_1;
    public static String PlanGuideWizard_2;
    public static String PlanGuideWizard_3;
    public static String PlanGuideWizard_4;
    public static String PlanGuideWizard_5;
    public static String PlanGuideWizard_6;
    public static String PlanGuideWizard_7;
    public static String PlanGuideWizard_8;
    public static String PlanGuideWizard_9;

    public static String PlanGuideWizardPage_0;
    public static String PlanGuideWizardPage_1;
    public static String PlanGuideWizardPage_2;
    public static String PlanGuideWizardPage_3;
    public static String PlanGuideWizardPage_4;
    public static String PlanGuideWizardPage_5;
    public static String PlanGuideWizardPage_6;
    public static String PlanGuideWizardPage_7;
    public static String PlanGuideWizardPage_8;
    public static String PlanGuideWizardPage_9;
    public static String PlanGuideWizardPage_10;
    public static String PlanGuideWizardPage_11;

    /**
     * Runs once at class load, so every field is populated before any caller can read it.
     */
    static
    {
		// initialize messages
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * Default constructor.
	 */
	private ETMessages()
	{
	}
}
