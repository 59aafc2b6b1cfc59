/*
 * Holds the localized strings used by this package's result viewers, label providers and actions.
 * Eclipse NLS fills the public static String fields when the class is first used. Each field
 * receives the value whose key in the bundle equals the field's name. Field order, grouping
 * comments and gaps in the numbering do not affect loading; only the names matter. The group
 * comments show which classes read each group, and some groups mix key prefixes, such as
 * ETTuningResultsGridViewer keys under ResultsBaseGridViewer. Renaming a field without renaming
 * its key in the properties file leaves that field without its text.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import org.eclipse.osgi.util.NLS;

/**
 * String externalization holder for message file
 * 
 */
public class ETMessages extends NLS {
    
    /**
     * The bundle base name is this class's fully qualified name, so the properties file is looked
     * up under the same package path and name as this class, with locale variants resolved by NLS.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();
    
    /**
     * All access goes through the static fields, so no instance is ever needed.
     */
    private ETMessages() {
        // Do not instantiate
    }

    
    static {
        // Runs once when the class is initialized. Any read of a field below triggers it first, so
        // callers never see the fields before loading.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }
    
    // CaseStatusLabelProvider Tooltip
    public static String CaseStatusLabelProvider_0;
    /**
     * In CaseStatusLabelProvider, _0 heads BIND_VARIABLE, SEMANTIC and SEMANTIC_TABLE markers, _1
     * heads NOT_APPLICABLE_TRANSFORMATION, _2 heads EXECUTION_FAIL, _3 heads CACHE_FAIL, _4 heads
     * NO_STATS and _5 heads SEMANTIC_COLUMN.
     */
    public static String CaseStatusLabelProvider_1;
    public static String CaseStatusLabelProvider_2;
    public static String CaseStatusLabelProvider_3;
    public static String CaseStatusLabelProvider_4;
    public static String CaseStatusLabelProvider_5;
    /**
     * Shown once in the status tooltip when the data source is not connected, in place of the
     * checked marker types.
     */
    public static String CaseStatusLabelProvider_6;
    
    // MetricsDescriptionUtil
    public static String MetricsDescriptionUtil_0;
    public static String MetricsDescriptionUtil_1;
    public static String MetricsDescriptionUtil_2;
    public static String MetricsDescriptionUtil_3;
    public static String MetricsDescriptionUtil_4;
    public static String MetricsDescriptionUtil_5;
    public static String MetricsDescriptionUtil_6;
    public static String MetricsDescriptionUtil_7;
    public static String MetricsDescriptionUtil_8;
    public static String MetricsDescriptionUtil_9;
    public static String MetricsDescriptionUtil_10;
    public static String MetricsDescriptionUtil_11;
    public static String MetricsDescriptionUtil_12;
    public static String MetricsDescriptionUtil_13;
    public static String MetricsDescriptionUtil_14;
    public static String MetricsDescriptionUtil_15;
    public static String MetricsDescriptionUtil_16;
    public static String MetricsDescriptionUtil_17;
    
    // ResultsBaseGridViewer
    public static String ETTuningResultsGridViewer_1;
    /**
     * These keys keep the ETTuningResultsGridViewer prefix although the group comment places them
     * with ResultsBaseGridViewer; the key in the bundle must match this exact field name.
     */
    public static String ETTuningResultsGridViewer_15;
    public static String ETTuningResultsGridViewer_17;
    public static String ETTuningResultsGridViewer_18;
    public static String ETTuningResultsGridViewer_5;
    public static String ETTuningResultsGridViewer_6;
    public static String ETTuningResultsGridViewer_7;
    public static String ETTuningResultsGridViewer_11;
    public static String ResultsBaseGridViewer_0;
    public static String ResultsBaseGridViewer_1;
    public static String ResultsBaseGridViewer_3;
    public static String ResultsBaseGridViewer_4;
    public static String ResultsBaseGridViewer_5;
    public static String ResultsBaseGridViewer_6;
    public static String ResultsBaseGridViewer_7;
    public static String ResultsBaseGridViewer_8;
    public static String ResultsBaseGridViewer_9;
    public static String ResultsBaseGridViewer_10;
    public static String ResultsBaseGridViewer_11;
    public static String ResultsBaseGridViewer_12;
    public static String ResultsBaseGridViewer_13;
    public static String ResultsBaseGridViewer_14;
    public static String ResultsBaseGridViewer_16;
    public static String ResultsBaseGridViewer_18;
    public static String ResultsBaseGridViewer_19;
    public static String ResultsBaseGridViewer_21;
    public static String ResultsBaseGridViewer_23;
    public static String ResultsBaseGridViewer_25;
    
    // ResultsNameLabelProvider
    public static String ETTuningResultsGridViewer_0;
    /**
     * This group also mixes ETTuningResultsGridViewer keys with ResultsNameLabelProvider keys, and
     * each is still matched to its field by its exact name.
     */
    public static String ETTuningResultsGridViewer_2;
    public static String ETTuningResultsGridViewer_16;
    public static String ResultsNameLabelProvider_0;
    public static String ResultsNameLabelProvider_1;
    
    // TuningCaseBindVariablesTableViewer
    public static String TuningCaseBindVariablesTableViewer_0;
    public static String TuningCaseBindVariablesTableViewer_1;
    public static String TuningCaseBindVariablesTableViewer_2;
    public static String TuningCaseBindVariablesTableViewer_3;
    
    // ResultsIndexAnalysisLabelProvider
    public static String ResultsIndexAnalysisLabelProvider_0;
    public static String ResultsIndexAnalysisLabelProvider_1;
    public static String ResultsIndexAnalysisLabelProvider_2;
    public static String ResultsIndexAnalysisLabelProvider_3;
    public static String ResultsIndexAnalysisLabelProvider_4;
    
    // SummaryBaseGridViewer
    public static String SummaryBaseGridViewer_6;
    /**
     * SummaryBaseGridViewer_6 is declared before _0 and _13 is skipped; neither affects loading,
     * because fields are matched by name and not by position.
     */
    public static String SummaryBaseGridViewer_0;
    public static String SummaryBaseGridViewer_1;
    public static String SummaryBaseGridViewer_2;
    public static String SummaryBaseGridViewer_3;
    public static String SummaryBaseGridViewer_4;
    public static String SummaryBaseGridViewer_5;
    public static String SummaryBaseGridViewer_7;
    public static String SummaryBaseGridViewer_8;
    public static String SummaryBaseGridViewer_9;
    public static String SummaryBaseGridViewer_10;
    public static String SummaryBaseGridViewer_11;
    public static String SummaryBaseGridViewer_12;
    public static String SummaryBaseGridViewer_14;

    // SQLTextPasteAction
    public static String SQLTextPasteAction_0;
    public static String SQLTextPasteAction_1;
    
    // ComboEditingSupport
    public static String ComboEditingSupport_0;

}
