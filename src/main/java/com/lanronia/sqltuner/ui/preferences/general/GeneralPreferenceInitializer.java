package com.lanronia.sqltuner.ui.preferences.general;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Defaults of the general tuner preferences kept in the UI plug-in's store, with the values
 * {@link SQLTunerGeneralPreferencesPage#performDefaults()} restores. The execution flags and
 * precision live in the core's configuration node and have their fallbacks where they are read.
 */
public class GeneralPreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
        // Cost bar colours: green below the better limit, red above the worse limit, amber between.
        PreferenceConverter.setDefault(store, "COST_COLOR", new RGB(255, 192, 0)); //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "BEST_COST_COLOR", new RGB(0, 160, 0)); //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "WORSE_COST_COLOR", new RGB(220, 0, 0)); //$NON-NLS-1$
        store.setDefault("BEST_COST_LIMIT", 10); //$NON-NLS-1$
        store.setDefault("WORSE_COST_LIMIT", 10); //$NON-NLS-1$
        store.setDefault("AUTO_CONNECT_DATASOURCE", false); //$NON-NLS-1$
        store.setDefault("PROMPT_ON_CONNECT_DATASOURCE", true); //$NON-NLS-1$
        store.setDefault("COST_WINNER_CATEGORY", true); //$NON-NLS-1$
        store.setDefault("CASE_EXECUTION_REPETITIONS", 1); //$NON-NLS-1$
        store.setDefault("CASE_EXECUTION_FETCH_SIZE", 10); //$NON-NLS-1$
    }
}
