/* Stand-in for the host platform's com.lanronia.dboptimizer.core.ui.license.Messages (not available): the trial
 * and limited-licence texts shown in the tuning job editor. */
package com.lanronia.dboptimizer.core.ui.license;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.lanronia.dboptimizer.core.ui.license.messages"; //$NON-NLS-1$

    public static String TrialLicenseUtil_TUNE_AVAIL;
    public static String TrialLicenseUtil_TUNE_UNAVAIL;
    public static String LimitedLicenseFormPage_title;
    public static String LimitedLicenseFormPage_thisPlatform;
    public static String LimitedLicenseFormPage_notLicensed;
    public static String LimitedLicenseFormPage_notSupported;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
