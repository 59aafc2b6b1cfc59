package com.lanronia.sqltuner.core.tuningjob.manager;

/** Told when a tuning job manager's dirty state changes. */
public interface IDirtyStateListener {

    void dirtyStateChanged();
}
