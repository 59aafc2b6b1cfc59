package com.lanronia.sqltuner.core.tuningjob.manager;

import org.eclipse.emf.common.notify.Notification;

import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;

/**
 * Told of every change of a tuning job's model and of the manager's processing events. Both arrive on any
 * thread.
 */
public interface IModelChangeListener {

    void modelChanged(Notification notification);

    void handlerChanged(TuningJobControllerEvent event);
}
