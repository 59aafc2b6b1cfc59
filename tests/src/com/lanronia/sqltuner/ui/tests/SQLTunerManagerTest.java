package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dboptimizer.core.tunermanager.ETSQLTunerManagers;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * SQL handed over by another part of the product, through the tuner manager the host looks up, opens a
 * tuning job holding it. The tuning-job editor is set up behind the licence check as it opens.
 */
public class SQLTunerManagerTest {

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    private final LicensedOnOpen licensed = new LicensedOnOpen();

    @AfterEach
    public void cleanUp() {
        page.removePartListener(licensed);
        LicensedEditor.closeAll();
    }

    @Test
    public void handedOverSQLOpensATuningJobHoldingIt() throws Exception {
        ((IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource("tuner")).connect();
        page.addPartListener(licensed);

        ETSQLTunerManagers.getSQLTunerManager().tune("tuner", "public", "tuner", null, null, null,
                "select 1 as one", "select 2 as two");

        LicensedEditor.waitFor(() -> licensed.editor() != null
                && licensed.editor().getTuningJobManager().getRootCases().size() == 2
                && !licensed.editor().getTuningJobManager().hasTasksInProcess(), 20000);
        List<ETTuningCase> cases = licensed.editor().getTuningJobManager().getRootCases();
        // the statements come formatted for the datasource
        assertEquals("select 1 as one", cases.get(0).getStatement().replaceAll("\\s+", " "));
        assertEquals("select 2 as two", cases.get(1).getStatement().replaceAll("\\s+", " "));
        assertEquals("tuner", cases.get(0).getSource().getCatalog());
        assertEquals("public", cases.get(0).getSource().getSchema());
    }
}
