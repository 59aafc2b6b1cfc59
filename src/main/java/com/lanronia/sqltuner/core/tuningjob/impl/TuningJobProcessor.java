package com.lanronia.sqltuner.core.tuningjob.impl;

/**
 * One task of a tuning job manager's queue: the work to do on a target (a case, or a source being parsed).
 */
public class TuningJobProcessor {

    /** The work of a task; it should return early once the processor is cancelled. */
    public interface ITask {
        void run(TuningJobProcessor processor) throws Exception;
    }

    private final Object target;

    private final ITask task;

    private volatile boolean cancelled;

    public TuningJobProcessor(Object target, ITask task) {
        this.target = target;
        this.task = task;
    }

    public Object getTarget() {
        return target;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void run() throws Exception {
        if (!cancelled) {
            task.run(this);
        }
    }
}
