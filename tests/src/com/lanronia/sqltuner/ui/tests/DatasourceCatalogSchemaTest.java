/*
 * Drives the job editor's catalog and schema choosers against a live PostgreSQL datasource and
 * checks that each choice lands on the tuning job, then gives one statement its own catalog
 * through the summary grid and checks that the job's catalog stays. The job is connected first,
 * then private UI parts are reached by reflection: the breadcrumb through showBreadcrumb and the
 * fBreadcrumb field, the schema combo through the schemaChooserCombo field. Cleanup closes the
 * editors, puts the datasource's catalog back to "tuner" and drops the schema the test created.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.ui.internal.breadcrumb.BreadcrumbViewer;
import com.lanronia.ui.internal.breadcrumb.CustomBreadcrumb;

/**
 * Choosing another catalog in the editor's breadcrumb, or another schema in the results page's schema
 * chooser, changes the job's catalog or schema; the summary grid's catalog column gives one statement its own.
 */
public class DatasourceCatalogSchemaTest {

    @AfterEach
    public void cleanUp() throws Exception {
        LicensedEditor.closeAll();
        // Resets the datasource's catalog to "tuner" so the tests that follow start from the same
        // catalog, whatever the breadcrumb choices left behind.
        ETConfigurationManager.getDatasourcebyID(LicensedEditor.DATASOURCE).setCatalog("tuner");
        ExecuteCasesTest.sql("drop schema if exists catalog_schema_test");
    }

    @Test
    public void choosingACatalogOrASchemaChangesTheJobs() throws Exception {
        ExecuteCasesTest.sql("create schema catalog_schema_test");
        SQLTunerUIPlugin.getDefault().getPreferenceStore().setValue("AUTO_CONNECT_DATASOURCE", true);
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJob job = editor.getTuningJob();
        TunerUIUtils.connectToProvider(false, true, job, () -> { });
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();

        // Item 1 of the breadcrumb's toolbar carries the catalog crumb as its data; its choices
        // list the server's catalogs, so "postgres" must be among them.
        BreadcrumbViewer.ICrumb catalogCrumb = (BreadcrumbViewer.ICrumb) ((ToolBar) breadcrumb(editor).getViewer()
                .getControl()).getItem(1).getData();
        assertTrue(Arrays.asList(catalogCrumb.getChoices()).contains("postgres"));
        catalogCrumb.choose("postgres");
        assertEquals("postgres", job.getCatalog());
        // Choosing "tuner" again puts the job back on the datasource's catalog, which the check
        // after the statement's own catalog change relies on.
        catalogCrumb.choose("tuner");
        assertEquals("tuner", job.getCatalog());

        ComboViewer schemas = (ComboViewer) ExecuteCasesTest.field(page, "schemaChooserCombo");
        // In JFace, setSelection with reveal true also notifies the viewer's selection listeners,
        // and that notification is what must copy the schema onto the job.
        schemas.setSelection(new StructuredSelection("catalog_schema_test"), true);
        assertEquals("catalog_schema_test", job.getSchema());
        LicensedEditor.settle();

        // one statement's own catalog: the summary grid's catalog combo lists "inherit" first, then the catalogs
        final ETTuningJobManager manager = editor.getTuningJobManager();
        manager.createAndAddSimpleNewSource("q", "select 1");
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 1 && !manager.hasTasksInProcess()
                && manager.isTasksQueueEmpty(), 20000);
        LicensedEditor.settle();
        // In the catalog column, "2", the combo value is an index where 0 means inherit, so the
        // catalog's position in the cache is shifted by one: if "postgres" sits at position 0, the
        // modifier gets 1.
        int postgres = page.getCatalogsCache().getCatalogs().indexOf("postgres");
        page.getSummaryBaseGridViewer().getCellModifier().modify(page.getSummaryBaseGridViewer().getGrid().getItem(0),
                "2", postgres + 1);
        assertEquals("postgres", manager.getRootCases().get(0).getCatalog());
        // The job keeps "tuner": only the single statement took "postgres".
        assertEquals("tuner", job.getCatalog());
        // Waiting until the manager has no task in process or queued keeps cleanup from closing
        // the editor while work started by the catalog change is still running.
        LicensedEditor.waitFor(() -> !manager.hasTasksInProcess() && manager.isTasksQueueEmpty(), 20000);
        LicensedEditor.settle();
    }

    /** The breadcrumb as the editor shows it on its first activation after a passed licence check. */
    private static CustomBreadcrumb breadcrumb(ETTuningJobEditor editor) throws Exception {
        // showBreadcrumb is private; invoking it makes the editor show its breadcrumb, after which
        // the private fBreadcrumb field is read and cast to CustomBreadcrumb.
        Method show = ETTuningJobEditor.class.getDeclaredMethod("showBreadcrumb");
        show.setAccessible(true);
        show.invoke(editor);
        Field field = ETTuningJobEditor.class.getDeclaredField("fBreadcrumb");
        field.setAccessible(true);
        return (CustomBreadcrumb) field.get(editor);
    }
}
