package com.lanronia.sqltuner.core.tuningjob.manager;

import java.util.List;
import java.util.Set;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/** A page that runs the tuning workflow steps asked for on the given cases. */
public interface IRunFullJob {

    void runFullJob(List<ETTuningCase> cases, Set<TuningDataJobTypeEnum> jobTypes);

    /** Gives the focus back to the page's selection, once the page is brought forward. */
    void updateFormSelection();
}
