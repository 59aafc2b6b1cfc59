package com.lanronia.sqltuner.core.tuningjob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.jobs.Job;

import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;

/**
 * Keeps the background jobs that work on a tuning job's data, by kind. A kind is started when its first
 * job is registered and done when its last job is unregistered; the status listeners are told both.
 */
public class TuningDataJobsManager {

    private final Map<TuningDataJobTypeEnum, List<Job>> jobs = new ConcurrentHashMap<TuningDataJobTypeEnum, List<Job>>();

    private final List<ITuningDataJobsListener> listeners = new CopyOnWriteArrayList<ITuningDataJobsListener>();

    public void registerJob(TuningDataJobTypeEnum type, Job job) {
        boolean started;
        synchronized (jobs) {
            List<Job> list = jobs.computeIfAbsent(type, t -> new ArrayList<Job>());
            started = list.isEmpty();
            list.add(job);
        }
        if (started) {
            for (ITuningDataJobsListener listener : listeners) {
                listener.notifyJobStarted(type);
            }
        }
    }

    public void unregisterJob(TuningDataJobTypeEnum type, Job job) {
        boolean done;
        synchronized (jobs) {
            List<Job> list = jobs.get(type);
            if ((list == null) || !list.remove(job)) {
                return;
            }
            done = list.isEmpty();
        }
        if (done) {
            for (ITuningDataJobsListener listener : listeners) {
                listener.notifyJobDone(type);
            }
        }
    }

    /** Cancels every registered job; each stays registered until its owner unregisters it. */
    public void cancelAllRunningJobs() {
        List<Job> all = new ArrayList<Job>();
        synchronized (jobs) {
            for (List<Job> list : jobs.values()) {
                all.addAll(list);
            }
        }
        for (Job job : all) {
            job.cancel();
        }
    }

    public void registerJobStatusListener(ITuningDataJobsListener listener) {
        listeners.add(listener);
    }

    public void unregisterJobStatusListener(ITuningDataJobsListener listener) {
        listeners.remove(listener);
    }
}
