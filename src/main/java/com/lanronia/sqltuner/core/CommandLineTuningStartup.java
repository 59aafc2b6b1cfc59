package com.lanronia.sqltuner.core;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

import com.lanronia.sqltuner.core.utils.ITunerManager;
import com.lanronia.sqltuner.ui.TunerManager;

/**
 * Starts command-line tuning once the workbench is up, when the program was started with a {@code ds:} or
 * {@code sqlfile:} argument (registered at {@code org.eclipse.ui.startup}).
 */
public class CommandLineTuningStartup implements IStartup {

    @Override
    public void earlyStartup() {
        for (String arg : Platform.getApplicationArgs()) {
            if (arg.startsWith("ds:") || arg.startsWith("sqlfile:")) { //$NON-NLS-1$ //$NON-NLS-2$
                ITunerManager tunerManager = new TunerManager();
                tunerManager.tuneFromCommandLine();
                return;
            }
        }
    }
}
