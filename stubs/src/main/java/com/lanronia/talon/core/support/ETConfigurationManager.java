/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.ETConfigurationManager (not available): the
 * datasource registry. It reads the datasource settings (the file named by the system property
 * "sqltuner.datasources", else datasources.properties shipped in this bundle) and keeps one JDBC content
 * provider per datasource.
 *
 * Settings: "datasources" lists the ids, comma separated; per id "<id>.alias", "<id>.url", "<id>.user",
 * "<id>.password", "<id>.servertype" (an EnumServerType name) and "<id>.version" (empty: read from the server).
 */
package com.lanronia.talon.core.support;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;

public final class ETConfigurationManager {

    /** System property naming a datasource settings file that replaces the shipped one. */
    public static final String SETTINGS_PROPERTY = "sqltuner.datasources";

    private static Map<String, ETDBContentProvider> providers;
    private static final SQLEditorConfigModel SQL_EDITOR_CONFIG = new SQLEditorConfigModel();

    private ETConfigurationManager() {
    }

    public static IETDatasource[] getDatasources() {
        IETDatasource[] result = new IETDatasource[providers().size()];
        int i = 0;
        for (ETDBContentProvider provider : providers().values()) {
            result[i++] = provider.getDatasource();
        }
        return result;
    }

    /** The datasource of that id, or null. */
    public static IETDatasource getDatasourcebyID(String id) {
        IETContentProvider provider = getContentProviderforDatasource(id);
        return provider == null ? null : provider.getDatasource();
    }

    /** The content provider of that datasource id, or null for null or unknown ids. */
    public static IETContentProvider getContentProviderforDatasource(String id) {
        return id == null ? null : providers().get(id);
    }

    /** The first connected provider, else the first datasource's one; null with no datasources. */
    public static IETContentProvider getCurrentContentProvider() {
        IETContentProvider first = null;
        for (ETDBContentProvider provider : providers().values()) {
            if (provider.isConnected()) {
                return provider;
            }
            if (first == null) {
                first = provider;
            }
        }
        return first;
    }

    /** A file opened outside a SQL editor has no own connection: it takes the current provider. */
    public static IETContentProvider getEditorContentProvider(String path) {
        return getCurrentContentProvider();
    }

    public static SQLEditorConfigModel getSQLEditorConfigModel() {
        return SQL_EDITOR_CONFIG;
    }

    private static synchronized Map<String, ETDBContentProvider> providers() {
        if (providers == null) {
            Properties settings = readSettings();
            Map<String, ETDBContentProvider> map = new LinkedHashMap<String, ETDBContentProvider>();
            for (String id : settings.getProperty("datasources", "").split(",")) {
                id = id.trim();
                if (id.isEmpty()) {
                    continue;
                }
                ETDatasource ds = new ETDatasource(id, settings.getProperty(id + ".alias", id),
                        settings.getProperty(id + ".url"), settings.getProperty(id + ".user"),
                        settings.getProperty(id + ".password"),
                        EnumServerType.valueOf(settings.getProperty(id + ".servertype").trim()),
                        settings.getProperty(id + ".version"));
                map.put(id, new ETDBContentProvider(ds));
            }
            providers = map;
        }
        return providers;
    }

    private static Properties readSettings() {
        Properties settings = new Properties();
        String file = System.getProperty(SETTINGS_PROPERTY);
        try (InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
                : ETConfigurationManager.class.getResourceAsStream("/datasources.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the datasource settings " + file, e);
        }
        return settings;
    }
}
