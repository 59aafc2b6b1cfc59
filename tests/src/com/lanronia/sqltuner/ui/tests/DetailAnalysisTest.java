/*
 * Runs the results page's detail analysis of several cases on a live PostgreSQL datasource and
 * checks what each case gets back. Each test starts from two freshly created tables, da_customer
 * with a primary key and da_order without any index, adds its cases through the job manager and
 * waits until parsing is over and none of the page's own progress jobs is left. It then asks only
 * for ANALYSIS and waits for isDetailInProgress to turn false. The connection opened in setup is
 * kept so teardown can drop the tables and close it once the editors are closed.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

/** The results page's background detail analysis of several cases. */
public class DetailAnalysisTest {

    /**
     * Opened in createTables and closed in dropTables, so setup and teardown share one session per
     * test.
     */
    private Connection connection;

    @BeforeEach
    public void createTables() throws Exception {
        connection = ((ServerIdentifier) ETConfigurationManager.getDatasourcebyID(LicensedEditor.DATASOURCE).getData()).openConnection();
        try (Statement st = connection.createStatement()) {
            // Dropping first clears tables left by an earlier run that ended before its teardown.
            st.execute("DROP TABLE IF EXISTS da_order, da_customer");
            st.execute("CREATE TABLE da_customer (id INT PRIMARY KEY, name VARCHAR(40))");
            st.execute("CREATE TABLE da_order (order_no INT, customer_id INT, amount INT)");
        }
    }

    @AfterEach
    public void dropTables() throws Exception {
        // The editors are closed and the datasource disconnected before the tables go, so no
        // editor is still working on them while they are dropped.
        LicensedEditor.closeAll();
        AnalysisPageTest.disconnect();
        try (Statement st = connection.createStatement()) {
            st.execute("DROP TABLE IF EXISTS da_order, da_customer");
        }
        connection.close();
    }

    @Test
    public void detailAnalysisOfTwoCasesFillsTheIndexesOfBoth() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobManager manager = editor.getTuningJobManager();
        ((IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(LicensedEditor.DATASOURCE)).connect();
        manager.createAndAddSimpleNewSource("join", //$NON-NLS-1$
                "SELECT o.amount FROM da_customer c JOIN da_order o ON o.customer_id = c.id WHERE c.id = 1"); //$NON-NLS-1$
        manager.createAndAddSimpleNewSource("filter", "SELECT amount FROM da_order WHERE order_no = 7"); //$NON-NLS-1$ //$NON-NLS-2$
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 2 && !manager.hasTasksInProcess(), 30000);
        List<ETTuningCase> cases = manager.getRootCases();

        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.findPage(ETTuningJobEditorResultsPage.PAGE_ID);
        // the page's progress job of the parsing is over: only the analysis is asked
        LicensedEditor.waitFor(() -> Arrays.stream(Job.getJobManager().find(null))
                .noneMatch(job -> job.getClass().getName().startsWith(ETTuningJobEditorResultsPage.class.getName())), 30000);
        // The EnumSet names only ANALYSIS, so runFullJob is asked for the analysis step alone.
        page.runFullJob(cases, EnumSet.of(TuningDataJobTypeEnum.ANALYSIS));
        // Both queries turning non-null shows the analysis results of the two cases have arrived;
        // only then is the detail flag checked.
        LicensedEditor.waitFor(() -> cases.get(0).getQuery() != null && cases.get(1).getQuery() != null, 30000);
        LicensedEditor.waitFor(() -> !page.isDetailInProgress(), 30000);

        // existing primary key and the suggested index on the join column; the suggested index on the filter column
        assertEquals(2, cases.get(0).getIndexes().size());
        assertEquals(1, cases.get(1).getIndexes().size());
        assertEquals("order_no", cases.get(1).getIndexes().get(0).getColumns().get(0).getName()); //$NON-NLS-1$
    }

    @Test
    public void detailAnalysisOfMoreCasesThanCollectorsEndsWhenEveryCaseIsAnalysed() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobManager manager = editor.getTuningJobManager();
        ((IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(LicensedEditor.DATASOURCE)).connect();
        // Eight cases are added; the test's name holds that this is more than the collectors
        // analysing at once, so some cases must wait for a collector before they are analysed.
        for (int i = 1; i <= 8; i++) {
            manager.createAndAddSimpleNewSource("filter" + i, "SELECT amount FROM da_order WHERE order_no = " + i); //$NON-NLS-1$ //$NON-NLS-2$
        }
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 8 && !manager.hasTasksInProcess(), 30000);
        List<ETTuningCase> cases = manager.getRootCases();
        // a server that takes longer over each analysis than over the one before
        for (int i = 0; i < cases.size(); i++) {
            // Case i sleeps 0.15 × (i + 1) seconds: case 0 sleeps 0.15 s, case 7 sleeps 1.2 s,
            // about 5.4 s in all, so each analysis ends later than the one before.
            cases.get(i).getSetupStatements().add("SELECT pg_sleep(" + 0.15 * (i + 1) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.findPage(ETTuningJobEditorResultsPage.PAGE_ID);
        // As in the first test, jobs whose class names start with the results page's class are its
        // progress jobs, and none may be left when the analysis is asked.
        LicensedEditor.waitFor(() -> Arrays.stream(Job.getJobManager().find(null))
                .noneMatch(job -> job.getClass().getName().startsWith(ETTuningJobEditorResultsPage.class.getName())), 30000);

        page.runFullJob(cases, EnumSet.of(TuningDataJobTypeEnum.ANALYSIS));
        // The limit is 60000 ms here against 30000 elsewhere, since the setup statements alone
        // sleep about 5.4 s in total.
        LicensedEditor.waitFor(() -> !page.isDetailInProgress(), 60000);
        for (ETTuningCase tuningCase : cases) {
            // Every case, down to the last, must have its query filled, so a run that ended before
            // analysing all eight fails here with the case's name.
            assertNotNull(tuningCase.getQuery(), tuningCase.getName());
        }
    }
}
