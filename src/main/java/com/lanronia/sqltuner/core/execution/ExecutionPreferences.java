package com.lanronia.sqltuner.core.execution;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * The execution settings of the general preference page: the elapsed-time precision and the "stop when
 * slower" flag in the core's configuration node, and the winner rule (cost or elapsed time) in the UI plug-in's store. Outside a running
 * platform the page's defaults apply.
 */
final class ExecutionPreferences
{
    private static final String CORE_NODE = "com.lanronia.sqltuner.core"; //$NON-NLS-1$
    private static final String UI_NODE = "com.lanronia.sqltuner.ui"; //$NON-NLS-1$

    private ExecutionPreferences()
    {
    }

    static int getElapsedTimePrecision()
    {
        IPreferencesService service = service();
        return service == null ? 2 : service.getInt(CORE_NODE, "ELAPSED_TIME_PRECISION", 2, null); //$NON-NLS-1$
    }

    /** @return whether a case is stopped once its elapsed time exceeds its original statement's */
    static boolean isElapsedTimeExceeds()
    {
        IPreferencesService service = service();
        return service != null && service.getBoolean(CORE_NODE, "ELAPSED_TIME_EXCEEDS", false, null); //$NON-NLS-1$
    }

    static boolean isCostWinnerCategory()
    {
        IPreferencesService service = service();
        return service == null || service.getBoolean(UI_NODE, "COST_WINNER_CATEGORY", true, null); //$NON-NLS-1$
    }

    private static IPreferencesService service()
    {
        return Platform.isRunning() ? Platform.getPreferencesService() : null;
    }
}
