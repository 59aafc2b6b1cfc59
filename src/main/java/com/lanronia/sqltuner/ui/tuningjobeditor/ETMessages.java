/*
 * Holds the user-visible strings of the tuning job editor as public static fields. The static
 * initializer calls NLS.initializeMessages with the class's fully qualified name, which loads the
 * matching properties bundle and assigns each field the value whose key equals the field's name.
 * Callers read the fields directly, for example ETMessages.ETTuningJobEditor_0, and must not
 * assign them. The private constructor means the class is only used through these static fields.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor;

import org.eclipse.osgi.util.NLS;

/**
 * Message bundle class which is used for i18n support.
 */
public class ETMessages extends NLS {

  /** The Constant BUNDLE_NAME. */
  private static final String BUNDLE_NAME = ETMessages.class.getName();
  
  /**
   * Each field name has to match a key in the properties bundle exactly; NLS gives a field with no
   * matching key a placeholder text that reports the missing message instead of failing.
   */
  public static String ETSQLTunerManager_0;
  public static String ETSQLTunerManager_1;
  public static String ETSQLTunerManager_2;
  public static String ETSQLTunerManager_3;
  public static String ETSQLTunerManager_4;
  public static String ETTuningJobEditor_0;
  public static String ETTuningJobEditor_1;
  public static String ETTuningJobEditor_4;
  public static String ETTuningJobEditorInput_0;
  public static String ETTuningJobEditorOptionsPage_0;
  public static String ETTuningJobEditorOptionsPage_1;
  public static String ETTuningJobEditorOptionsPage_2;
  public static String ETTuningJobEditorResultsPage_0;
  public static String ETTuningJobEditorResultsPage_1;
  public static String ETTuningJobEditorResultsPage_2;
  public static String ETTuningJobEditorResultsPage_3;
  public static String ETTuningJobEditorResultsPage_4;
  public static String ETTuningJobEditorResultsPage_5;
  
  public static String ETTuningJobEditorResultsPage_7;
  public static String ETTuningJobEditorResultsPage_8;
  
  
  public static String ETTuningJobEditorResultsPage_14;
  public static String ETTuningJobEditorResultsPage_15;
  public static String ETTuningJobEditorResultsPage_16;
  public static String ETTuningJobEditorResultsPage_17;
  public static String ETTuningJobEditorResultsPage_18;
  public static String ETTuningJobEditorResultsPage_19;
  public static String ETTuningJobEditorResultsPage_20;
  public static String ETTuningJobEditorResultsPage_21;
  public static String ETTuningJobEditorResultsPage_22;
  public static String ETTuningJobEditorResultsPage_23;
  public static String ETTuningJobEditorResultsPage_24;
  public static String ETTuningJobEditorResultsPage_25;
  public static String ETTuningJobEditorResultsPage_26;
  public static String ETTuningJobEditorResultsPage_27;
 
  
  /**
   * Adding a new string needs both a field here and a key of the same name in the bundle, since
   * the names are the only link between them.
   */
  public static String InvalidFormPage_0;
  public static String InvalidFormPage_1;


  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
  }

  /**
   * Private constructor to prevent instantiation.
   */
  private ETMessages() {

  }
  
}
