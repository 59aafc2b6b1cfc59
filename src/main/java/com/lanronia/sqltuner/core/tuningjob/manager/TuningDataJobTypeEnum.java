package com.lanronia.sqltuner.core.tuningjob.manager;

/** Kinds of background jobs working on a tuning job's data. */
public enum TuningDataJobTypeEnum {
    CASE_GENERATION, CASE_EXECUTION, ANALYSIS
}
