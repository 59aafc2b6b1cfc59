/*
 * Holds the general preference page's texts as public static fields. NLS assigns these once, in
 * the static block, from the properties bundle named below. Each field is matched to the key of
 * the same name, so renaming a field means renaming its key too. This class has the same simple
 * name as the report messages class but is in another package with its own bundle.
 */
package com.lanronia.sqltuner.ui.preferences.general;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the general tuner preference page, filled by NLS from the same-named bundle.
 */
public class ETMessages extends NLS
{
    /**
     * This resolves to ETMessages.properties, plus locale variants, in this package.
     */
    private static final String BUNDLE_NAME = "com.lanronia.sqltuner.ui.preferences.general.ETMessages"; //$NON-NLS-1$

    /**
     * The numbered names need not run in sequence; only a matching key per field matters.
     */
    public static String SQLTunerGeneralPreferencesPage_0;
    public static String SQLTunerGeneralPreferencesPage_2;
    public static String SQLTunerGeneralPreferencesPage_3;
    public static String SQLTunerGeneralPreferencesPage_4;
    public static String SQLTunerGeneralPreferencesPage_5;
    public static String SQLTunerGeneralPreferencesPage_6;
    public static String SQLTunerGeneralPreferencesPage_7;
    public static String SQLTunerGeneralPreferencesPage_8;
    public static String SQLTunerGeneralPreferencesPage_9;
    public static String SQLTunerGeneralPreferencesPage_10;
    public static String SQLTunerGeneralPreferencesPage_11;
    public static String SQLTunerGeneralPreferencesPage_12;
    public static String SQLTunerGeneralPreferencesPage_15;
    public static String SQLTunerGeneralPreferencesPage_16;
    public static String SQLTunerGeneralPreferencesPage_18;
    public static String SQLTunerGeneralPreferencesPage_19;
    public static String SQLTunerGeneralPreferencesPage_20;
    public static String SQLTunerGeneralPreferencesPage_21;
    public static String SQLTunerGeneralPreferencesPage_22;
    public static String SQLTunerGeneralPreferencesPage_23;
    public static String SQLTunerGeneralPreferencesPage_24;
    public static String SQLTunerGeneralPreferencesPage_25;
    public static String SQLTunerGeneralPreferencesPage_26;

    static
    {
        // Any field whose key is absent gets an NLS "missing message" text instead of null.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    /**
     * This is never instantiated: only the static fields are used.
     */
    private ETMessages()
    {
    }
}
