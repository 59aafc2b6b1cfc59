package com.lanronia.sqltuner.core.tuningjob.manager;

/** Categories of the messages shown through an {@link IMessager}. */
public enum MessageCategoryEnum {
    TUNING_JOB, INDEX_ANALYSIS
}
