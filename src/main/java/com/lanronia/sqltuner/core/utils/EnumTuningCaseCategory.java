package com.lanronia.sqltuner.core.utils;

/**
 * Categories of tuning cases by their results, as the results filter, the delete-by-category dialog and the
 * report group them.
 */
public enum EnumTuningCaseCategory {
    WORSE_PLAN_COST_TUNING_CASES, WORSE_ELAPSED_TIME_TUNING_CASES, NON_OPTIMIZABLE_CASES, OPTIMIZED_CASES,
    ALL_BUT_BEST_COST, SAME_PLAN
}
