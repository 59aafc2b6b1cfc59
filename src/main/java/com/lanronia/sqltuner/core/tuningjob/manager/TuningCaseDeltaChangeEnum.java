package com.lanronia.sqltuner.core.tuningjob.manager;

/** What changed in a case that is refreshed: its text, its bind-variable values, or anything. */
public enum TuningCaseDeltaChangeEnum {
    ALL, TEXT, VARIABLES_VALUE
}
