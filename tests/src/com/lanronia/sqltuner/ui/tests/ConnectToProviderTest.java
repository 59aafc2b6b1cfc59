package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * TunerUIUtils.connectToProvider connects the job's datasource (the PostgreSQL one of the shipped settings) and,
 * before the caller hears of it, replaces an unknown catalog by the datasource's and sets the parsing user to its
 * default schema.
 */
public class ConnectToProviderTest {

    @Test
    public void connectsAndFixesCatalogAndParsingUser() {
        IPreferenceStore prefs = SQLTunerUIPlugin.getDefault().getPreferenceStore();
        prefs.setValue("AUTO_CONNECT_DATASOURCE", true);
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        job.setDatasourceID("tuner");
        job.setCatalog("no_such_catalog");
        final boolean[] called = new boolean[1];

        TunerUIUtils.connectToProvider(false, true, job, new IConnectCallback() {
            public void onConnect() {
                called[0] = true;
            }
        });

        assertTrue(called[0]);
        assertTrue(ETConfigurationManager.getContentProviderforDatasource("tuner").isConnected());
        assertEquals("tuner", job.getCatalog());
        assertEquals("public", job.getParsingUser());
    }
}
