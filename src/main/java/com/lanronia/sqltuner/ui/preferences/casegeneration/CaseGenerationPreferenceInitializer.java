/*
 * Registers default values in the plugin's preference store for case generation: first one boolean
 * default per option key, then one string default per parameter key, both taken from the core
 * options singleton. The auto-generate flag is set last, so its default wins if either map also
 * holds that key.
 */
package com.lanronia.sqltuner.ui.preferences.casegeneration;

import com.lanronia.sqltuner.core.casegeneration.CaseGenerationOptions;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import java.util.Map;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class CaseGenerationPreferenceInitializer extends AbstractPreferenceInitializer
{

    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();

        // setDefault only changes the default layer, so values a user has already saved stay in
        // effect; only keys without a stored value will read these.
        Map<String, Boolean> settings = CaseGenerationOptions.getInstance().getDefaultPreferences();
        for (String key : settings.keySet())
        {
            store.setDefault(key, settings.get(key));
        }
        
        Map<String, String> params = CaseGenerationOptions.getInstance().getDefaultParameters();
        for (String key : params.keySet())
        {
            store.setDefault(key, params.get(key));
        }
        
        // The auto-generate flag gets its own default after the option defaults
        store.setDefault(CaseGenerationPreferences.GENERATE_AUTOMATICALLY, CaseGenerationPreferences.GENERATE_AUTOMATICALLY_DEFAULT);
        
    }

}
