package com.lanronia.sqltuner.core.tuningjob;

import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;

/**
 * Told when a job of a given kind (generation, execution, analysis) registered with the
 * {@link TuningDataJobsManager} starts and when it is done.
 */
public interface ITuningDataJobsListener {

    void notifyJobStarted(TuningDataJobTypeEnum jobType);

    void notifyJobDone(TuningDataJobTypeEnum jobType);
}
