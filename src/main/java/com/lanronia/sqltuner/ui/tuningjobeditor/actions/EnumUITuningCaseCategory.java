package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;

/**
 * Enumeration for case categories.
 * 
 * 
 */
public enum EnumUITuningCaseCategory {
    /**
     * Mask values are distinct powers of two, so categories can be OR-ed into one filter int. For
     * example, WORSE_PLAN_COST_TUNING_CASES plus OPTIMIZED_CASES gives 2 | 16 = 18. A new constant
     * needs an unused bit.
     */
    WORSE_PLAN_COST_TUNING_CASES(EnumTuningCaseCategory.WORSE_PLAN_COST_TUNING_CASES, 2,
            ETMessages.EnumUITuningCaseCategory_2),
    WORSE_ELAPSED_TIME_TUNING_CASES(EnumTuningCaseCategory.WORSE_ELAPSED_TIME_TUNING_CASES,
            4, ETMessages.EnumUITuningCaseCategory_3),
    NON_OPTIMIZABLE_CASES(EnumTuningCaseCategory.NON_OPTIMIZABLE_CASES, 8,
            ETMessages.EnumUITuningCaseCategory_0),
    OPTIMIZED_CASES(EnumTuningCaseCategory.OPTIMIZED_CASES, 16,
            ETMessages.EnumUITuningCaseCategory_1),
    ALL_BUT_BEST_COST(EnumTuningCaseCategory.ALL_BUT_BEST_COST, 32,
            ETMessages.EnumUITuningCaseCategory_4),
    SAME_EXPLAIN_PLAN(EnumTuningCaseCategory.SAME_PLAN, 64,
            ETMessages.EnumUITuningCaseCategory_SAME_PLAN);

    private EnumTuningCaseCategory coreCategory;

    private String label;

    private int filterMaskValue; // value used for case filtering related with
                                 // this category

    /**
     * Constructor that creates a new EnumUITuningCaseCategory object.
     * 
     * @param coreCategory
     *            the corresponding core category level
     * @param maskValue
     *            the filter mask corresponding value
     * @param label
     *            the category label being displayed in the UI
     */
    EnumUITuningCaseCategory(EnumTuningCaseCategory coreCategory, int maskValue, String label) {
        this.coreCategory = coreCategory;
        filterMaskValue = maskValue;
        this.label = label;
    }

    /**
     * Returns the category label being displayed in the UI
     * 
     * @return return the category label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the corresponding core category level
     * 
     * @return return the category level
     */
    public EnumTuningCaseCategory getCoreCategory() {
        return coreCategory;
    }

    /**
     * Returns the filter mask corresponding value
     * 
     * @return return the mask value
     */
    public int getFilterMaskValue() {
        return filterMaskValue;
    }
}
