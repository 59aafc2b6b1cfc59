/*
 * Holds the localized strings for the tuning job wizards. The static block asks NLS to fill each
 * public static field from the ETMessages properties bundle, matching field names to keys. A
 * renamed field therefore needs its key renamed as well. The private constructor prevents
 * instances.
 */
package com.lanronia.sqltuner.ui.tuningjobwizard;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
    private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.tuningjobwizard.ETMessages"; //$NON-NLS-1$

    public static String ETNewProjectWithTuningJobWizardPage_0;

    public static String ETNewProjectWithTuningJobWizardPage_1;

    public static String ETSaveTuningJobWizard_0;
    public static String ETSaveTuningJobWizard_1;
    public static String ETSaveTuningJobWizard_2;
    public static String ETSaveTuningJobWizard_3;

    public static String ETNewTuningJobWizardPage_0;
    public static String ETNewTuningJobWizardPage_1;
    public static String ETNewTuningJobWizardPage_2;
    public static String ETNewTuningJobWizardPage_3;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    private ETMessages() {}
}
