package com.lanronia.sqltuner.core.tuningjob;

/**
 * Told when the map of tasks being processed by a tuning job manager becomes empty or non-empty.
 */
public interface IMapStateListener {

    /**
     * @param toEmpty true when the last task in process finished, false when the first one started
     */
    void stateTransition(boolean toEmpty);
}
