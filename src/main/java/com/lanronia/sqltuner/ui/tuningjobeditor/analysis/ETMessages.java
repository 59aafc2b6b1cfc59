/*
 * Holds the localized texts of the analysis page and its tabs as public static String fields,
 * which are filled in once when the class is first loaded. NLS.initializeMessages reads the
 * properties bundle named by BUNDLE_NAME and copies each key's value into the field with exactly
 * that name. A field and its key must therefore be renamed together, and adding a text means
 * adding both a field here and a key in the file.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import org.eclipse.osgi.util.NLS;

/** Messages of the analysis page and its tabs (ETMessages.properties beside this class). */
public class ETMessages extends NLS {

    /**
     * The bundle base name is the fully qualified class name. The properties file must therefore
     * sit in this package under the class's simple name, and moving or renaming the class changes
     * which file is looked up.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();

    /**
     * Each field is matched to a key by its exact name only, so gaps in the numbering such as 0,
     * 2, 4 and 5 are harmless. The fields are not final because NLS assigns them by reflection
     * during class initialization.
     */
    public static String AnalysisTabButtonManager_0;
    public static String AnalysisTabButtonManager_2;
    public static String AnalysisTabButtonManager_4;
    public static String AnalysisTabButtonManager_5;
    public static String BaseAnalysisTab_0;
    public static String BaseAnalysisTab_3;
    public static String BaseAnalysisTab_4;
    public static String ColumnStatisticsTab_0;
    public static String ColumnStatisticsTab_01;
    public static String ColumnStatisticsTab_02;
    public static String ColumnStatisticsTab_04;
    public static String ColumnStatisticsTab_06;
    public static String ColumnStatisticsTab_07;
    public static String ColumnStatisticsTab_08;
    public static String ColumnStatisticsTab_09;
    public static String ColumnStatisticsTab_10;
    public static String ColumnStatisticsTab_11;
    public static String ColumnStatisticsTab_12;
    public static String ColumnStatisticsTab_13;
    public static String ColumnStatisticsTab_14;
    public static String ColumnStatisticsTab_15;
    public static String ColumnStatisticsTab_16;
    public static String ColumnStatisticsTab_17;
    public static String ColumnStatisticsTab_18;
    public static String ColumnStatisticsTab_19;
    public static String ColumnStatisticsTab_20;
    public static String ColumnStatisticsTab_21;
    public static String ColumnStatisticsTab_22;
    public static String ColumnStatisticsTab_23;
    public static String ColumnStatisticsTab_24;
    public static String ColumnStatisticsTab_25;
    public static String CreateIndexesComposite_0;
    public static String ETTuningJobEditorAnalysisPage_0;
    public static String ETTuningJobEditorAnalysisPage_1;
    public static String ETTuningJobEditorAnalysisPage_4;
    public static String ETTuningJobEditorAnalysisPage_5;
    public static String ETTuningJobEditorAnalysisPage_6;
    public static String ETTuningJobEditorAnalysisPage_15;
    public static String ETTuningJobEditorAnalysisPage_17;
    public static String ETTuningJobEditorAnalysisPage_18;
    public static String ETTuningJobEditorAnalysisPage_22;
    public static String ETTuningJobEditorAnalysisPage_23;
    public static String ETTuningJobEditorAnalysisPage_24;
    public static String IndexAnalysisCompositeImpl_0;
    public static String IndexAnalysisCompositeImpl_1;
    public static String IndexAnalysisCompositeImpl_2;
    public static String IndexAnalysisTab_01;
    public static String IndexAnalysisTab_03;
    public static String IndexAnalysisTab_04;
    public static String IndexAnalysisTab_05;
    public static String IndexAnalysisTab_06;
    public static String IndexAnalysisTab_07;
    public static String IndexAnalysisTab_09;
    public static String IndexAnalysisTab_11;
    public static String IndexAnalysisTab_12;
    public static String IndexAnalysisTab_14;
    public static String IndexAnalysisTab_18;
    public static String IndexAnalysisTab_19;
    public static String IndexAnalysisTab_20;
    public static String IndexAnalysisTab_21;
    public static String IndexAnalysisTab_22;
    public static String IndexAnalysisTab_23;
    public static String IndexAnalysisTab_24;
    public static String IndexAnalysisTab_25;
    public static String IndexAnalysisTab_26;
    public static String IndexAnalysisTab_27;
    public static String IndexAnalysisTab_28;
    public static String IndexAnalysisTab_29;
    public static String IndexAnalysisTab_30;
    public static String IndexAnalysisTab_31;
    public static String IndexAnalysisTab_32;
    public static String IndexAnalysisTab_33;
    public static String IndexAnalysisTab_34;
    public static String IndexAnalysisTab_35;
    public static String IndexAnalysisTab_36;
    public static String IndexAnalysisTab_37;
    public static String IndexAnalysisTab_38;
    /**
     * This name lacks the class-and-number form of its neighbours, but NLS only needs a key
     * spelled the same way in the bundle.
     */
    public static String StatisticsCopy;
    public static String TableStatisticsTab_0;
    public static String TableStatisticsTab_01;
    public static String TableStatisticsTab_02;
    public static String TableStatisticsTab_03;
    public static String TableStatisticsTab_04;
    public static String TableStatisticsTab_05;
    public static String TableStatisticsTab_06;
    public static String TableStatisticsTab_7;
    public static String TableStatisticsTab_8;
    public static String TableStatisticsTab_9;
    public static String TableStatisticsTab_10;

    static {
        // This block runs once at class initialization, so the first read of any field loads the
        // whole bundle. A field with no matching key is given a missing-message text by NLS rather
        // than left null.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * The constructor is private so that the class only holds the static fields; NLS fills them
     * without any instance.
     */
    private ETMessages() {
    }
}
