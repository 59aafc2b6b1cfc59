package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

/** Every NLS class finds all its messages. */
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
}
