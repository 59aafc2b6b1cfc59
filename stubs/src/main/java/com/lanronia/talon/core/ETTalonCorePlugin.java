/* Stand-in for the host platform's com.lanronia.talon.core.ETTalonCorePlugin (not available): the host core
 * plug-in, here only as the plug-in logs are written for (the stand-ins' bundle). */
package com.lanronia.talon.core;

import org.eclipse.core.runtime.Plugin;

public class ETTalonCorePlugin extends Plugin
{
    private static ETTalonCorePlugin plugin;

    public static synchronized ETTalonCorePlugin getDefault()
    {
        if (plugin == null)
        {
            plugin = new ETTalonCorePlugin();
        }
        return plugin;
    }
}
