package com.lanronia.sqltuner.ui.preferences.casegeneration;

import com.lanronia.sqltuner.core.casegeneration.CaseGenerationOptions;

/**
 * Preference keys and defaults for case generation.
 */
@SuppressWarnings("nls")
public final class CaseGenerationPreferences
{
    public static final String GENERATE_AUTOMATICALLY = "GENERATE_AUTOMATICALLY";
    /**
     * Taken from the core options so the UI default and the core default cannot drift apart.
     */
    public static final Boolean GENERATE_AUTOMATICALLY_DEFAULT = CaseGenerationOptions.GENERATE_AUTOMATICALLY_DEFAULT;
    
    private CaseGenerationPreferences()
    {
    } // Prevent instantiation of this class
}
