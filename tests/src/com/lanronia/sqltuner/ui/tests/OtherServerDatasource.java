package com.lanronia.sqltuner.ui.tests;

import java.lang.reflect.Field;
import java.util.Map;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * A datasource of a server that can't be had here (Oracle, SQL Server), registered for a test beside the shipped
 * ones so that the UI builds its scripts for that server. It is never connected.
 */
final class OtherServerDatasource {

    private OtherServerDatasource() {
    }

    static void add(String id, EnumServerType type, String version) throws Exception {
        providers().put(id, new ETDBContentProvider(new ETDatasource(id, id, "jdbc:none:" + id, id, id, type, version)));
    }

    /** Adds the datasource and opens a new job behind the licence check, moved to that datasource. */
    static ETTuningJobEditor openEditor(String id, EnumServerType type, String version) throws Exception {
        add(id, type, version);
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        editor.getTuningJob().setDatasourceID(id);
        return editor;
    }

    static void remove(String id) throws Exception {
        providers().remove(id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> providers() throws Exception {
        ETConfigurationManager.getDatasources();
        Field field = ETConfigurationManager.class.getDeclaredField("providers");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(null);
    }
}
