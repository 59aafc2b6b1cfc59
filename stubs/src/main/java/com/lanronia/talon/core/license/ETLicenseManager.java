/* Stand-in for the host platform's com.lanronia.talon.core.license.ETLicenseManager (not available): a plain
 * licence stand-in that always refuses. It licenses, supports and lists no platform. No setting, date or class
 * changes that. */
package com.lanronia.talon.core.license;

import com.lanronia.dbconnection.EnumServerType;

public final class ETLicenseManager
{
    private ETLicenseManager()
    {
    }

    /** @return always empty: no platform is licensed. */
    public static EnumServerType[] getLicensedPlatforms()
    {
        return new EnumServerType[0];
    }

    /** @return always false: the platform is not licensed. */
    public static boolean isPlatformLicensed(EnumServerType serverType)
    {
        return false;
    }

    /** @return always false: the platform is not supported by the licence. */
    public static boolean isPlatformSupported(EnumServerType serverType)
    {
        return false;
    }
}
