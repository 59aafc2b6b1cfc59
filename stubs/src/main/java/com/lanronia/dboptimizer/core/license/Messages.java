/* Stand-in for the host platform's com.lanronia.dboptimizer.core.license.Messages (not available): the licence
 * messages the tuner logs. */
package com.lanronia.dboptimizer.core.license;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.lanronia.dboptimizer.core.license.messages"; //$NON-NLS-1$

    public static String TrialLicenseManager_3;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
