package com.lanronia.sqltuner.core.utils;

/** Tunes what the program was started with on the command line. */
public interface ITunerManager {

    void tuneFromCommandLine();
}
