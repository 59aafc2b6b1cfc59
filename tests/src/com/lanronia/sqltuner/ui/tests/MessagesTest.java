package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

/** Every NLS class finds all its messages; the general preference keys have their defaults (J24). */
public class MessagesTest {

    @Test
    public void everyNlsClassHasAllItsMessages() throws Exception {
        Bundle bundle = Platform.getBundle(SQLTunerUIPlugin.PLUGIN_ID);
        Enumeration<URL> entries = bundle.findEntries("/com/lanronia/sqltuner/ui", "*Messages.class", true);
        int classes = 0;
        while (entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            Class<?> type = bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
            if (!NLS.class.equals(type.getSuperclass())) {
                continue;
            }
            classes++;
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    String text = (String) field.get(null);
                    assertFalse(text == null || text.startsWith("NLS missing message"), type.getName() + "." + field.getName());
                }
            }
        }
        assertTrue(classes >= 17, "NLS classes found: " + classes);
    }

    @Test
    public void generalPreferencesHaveTheRestoreDefaults() {
        IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
        assertEquals(10, store.getDefaultInt("CASE_EXECUTION_FETCH_SIZE"));
        assertEquals(1, store.getDefaultInt("CASE_EXECUTION_REPETITIONS"));
        assertEquals(10, store.getDefaultInt("BEST_COST_LIMIT"));
        assertTrue(store.getDefaultBoolean("PROMPT_ON_CONNECT_DATASOURCE"));
        assertTrue(store.getDefaultBoolean("COST_WINNER_CATEGORY"));
        RGB black = new RGB(0, 0, 0);
        for (String key : new String[] { "COST_COLOR", "BEST_COST_COLOR", "WORSE_COST_COLOR" }) {
            assertNotEquals(black, PreferenceConverter.getDefaultColor(store, key), key);
        }
    }
}
