package com.lanronia.sqltuner.ui;

/**
 * This class contains constants for Help context IDs for the UI plugin contributions.
 */
public abstract class HelpContextIds {

    /**
     * The prefix added to all context ID strings.
     */
    public static final String PREFIX = "com.lanronia.sqltuner.help."; //$NON-NLS-1$

    /**
     * Each ID is PREFIX plus a topic, e.g. com.lanronia.sqltuner.help.tuner_new_indexes_wizard;
     * the full string must match the context id defined for help.
     */
    public static final String NEW_INDEXES_WIZARD                  = PREFIX + "tuner_new_indexes_wizard"; //$NON-NLS-1$ 
    public static final String NEW_OUTLINE_WIZARD                  = PREFIX + "tuner_new_outline_wizard"; //$NON-NLS-1$ 
    public static final String NEW_PLAN_GUIDE_WIZARD               = PREFIX + "tuner_new_plan_guide_wizard"; //$NON-NLS-1$ 
    public static final String FILTER_DELETE_DIALOG               = PREFIX + "tuner_filter_delete_dialog"; //$NON-NLS-1$ 
    public static final String APPLY_CHANGE_DIALOG               = PREFIX + "tuner_apply_change_dialog"; //$NON-NLS-1$ 
    public static final String EDITOR_GENERATED_CASES_TAB               = PREFIX + "tuner_editor_generated_cases_tab"; //$NON-NLS-1$ 
    public static final String EDITOR_OUTLINES_TAB               = PREFIX + "tuner_editor_outlines_tab"; //$NON-NLS-1$ 
    public static final String EDITOR_PLANGUIDES_TAB               = PREFIX + "tuner_editor_planguides_tab"; //$NON-NLS-1$ 
    public static final String COMPARE_TO_PARENT_DIALOG                  = PREFIX + "tuner_compare_to_parent_dialog"; //$NON-NLS-1$ 
    public static final String EDITOR_OVERVIEW_TAB               = PREFIX + "tuner_editor_overview_tab"; //$NON-NLS-1$ 
    public static final String EDITOR_GENERAL                  = PREFIX + "tuner_editor_general"; //$NON-NLS-1$ 
    public static final String GENERATED_CASES_PREFERENCES               = PREFIX + "tuner_generated_cases_preferences"; //$NON-NLS-1$ 
    public static final String JOB_EDITOR_PREFERENCES               = PREFIX + "tuner_job_editor_preferences"; //$NON-NLS-1$ 
    /**
     * Unlike the other editor tabs, the value uses tuner_job_ rather than tuner_editor_; the
     * lookup uses the string, not the constant name.
     */
    public static final String EDITOR_ANALYSIS_TAB               = PREFIX + "tuner_job_analysis_tab"; //$NON-NLS-1$ 

}
