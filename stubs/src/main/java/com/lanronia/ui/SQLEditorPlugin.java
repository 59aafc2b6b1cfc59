/* Stand-in for the host platform's com.lanronia.ui.SQLEditorPlugin (not available): holds the SQL editor's
 * preference store (instance scope "com.lanronia.ui"), whose defaults are the SQL formatter's options. */
package com.lanronia.ui;

import com.idera.sql.facilities.format.SQLFormatOptions;
import java.util.Map;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public final class SQLEditorPlugin {

    public static final String PLUGIN_ID = "com.lanronia.ui"; //$NON-NLS-1$

    private static SQLEditorPlugin plugin;

    private final IPreferenceStore preferenceStore;

    private SQLEditorPlugin() {
        preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
        for (Map.Entry<String, String> option : SQLFormatOptions.getDefaults().entrySet()) {
            preferenceStore.setDefault(option.getKey(), option.getValue());
        }
    }

    public static synchronized SQLEditorPlugin getDefault() {
        if (plugin == null) {
            plugin = new SQLEditorPlugin();
        }
        return plugin;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
