/*
 * Exposes the localized strings of the case generation preference UI as static fields that NLS
 * fills from a resource bundle when the class is loaded.
 */
package com.lanronia.sqltuner.ui.preferences.casegeneration;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class ETMessages extends NLS
{

    /**
     * Base name of the properties bundle whose keys must match the field names below.
     */
    private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.preferences.casegeneration.ETMessages";

    public static String  CaseGenerationPreferencePage_0;
    public static String  CaseGenerationPreferencePage_1;
    public static String  CaseGenerationPreferencePage_2;
    public static String  CaseGenerationPreferencePage_3;
    public static String  CaseGenerationPreferencePage_4;
    public static String  CaseGenerationPreferencePage_5;
    public static String  CaseGenerationPreferencePage_6;

    static
    {
        // Fills every public static String field of this class, matching field names to bundle
        // keys, once when the class is loaded.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private ETMessages()
    {
    }
    
    public static String HintTab_0;
    public static String HintTab_1;
    public static String HintTab_2;
    public static String HintTab_3;


}
