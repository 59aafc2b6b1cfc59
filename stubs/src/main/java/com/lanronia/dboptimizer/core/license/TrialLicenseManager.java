/* Stand-in for the host platform's com.lanronia.dboptimizer.core.license.TrialLicenseManager (not available):
 * a plain licence stand-in that always refuses. It reports a trial with no use left: isTrial() is true,
 * canUse(...) is false and the usage count is 0. No setting, date or class changes that. */
package com.lanronia.dboptimizer.core.license;

public final class TrialLicenseManager
{
    private TrialLicenseManager()
    {
    }

    /** @return always true: without the host's licence service the tuner runs as a trial. */
    public static boolean isTrial()
    {
        return true;
    }

    /** @return always false: no trial use is left for any workflow. */
    public static boolean canUse(Workflow workflow)
    {
        return false;
    }

    /** @return always 0: the number of trial uses left for the workflow. */
    public static int getUsageCount(Workflow workflow)
    {
        return 0;
    }
}
