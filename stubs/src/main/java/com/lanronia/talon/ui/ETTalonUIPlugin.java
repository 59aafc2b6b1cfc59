/* Stand-in for the host platform's com.lanronia.talon.ui.ETTalonUIPlugin (not available): the host UI plug-in,
 * here only for its dialog settings, kept in the state location of the stand-ins' bundle. */
package com.lanronia.talon.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ETTalonUIPlugin extends AbstractUIPlugin
{
    private static ETTalonUIPlugin plugin;

    public static synchronized ETTalonUIPlugin getDefault()
    {
        if (plugin == null)
        {
            plugin = new ETTalonUIPlugin();
        }
        return plugin;
    }
}
