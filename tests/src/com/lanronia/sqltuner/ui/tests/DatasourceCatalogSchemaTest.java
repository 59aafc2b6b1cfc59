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
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.ui.internal.breadcrumb.BreadcrumbViewer;
import com.lanronia.ui.internal.breadcrumb.CustomBreadcrumb;

/**
 * J14: choosing another catalog in the editor's breadcrumb, or another schema in the results page's schema
 * chooser, changes the job's catalog or schema.
 */
public class DatasourceCatalogSchemaTest {

    @AfterEach
    public void cleanUp() throws Exception {
        LicensedEditor.closeAll();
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

        BreadcrumbViewer.ICrumb catalogCrumb = (BreadcrumbViewer.ICrumb) ((ToolBar) breadcrumb(editor).getViewer()
                .getControl()).getItem(1).getData();
        assertTrue(Arrays.asList(catalogCrumb.getChoices()).contains("postgres"));
        catalogCrumb.choose("postgres");
        assertEquals("postgres", job.getCatalog());
        catalogCrumb.choose("tuner");
        assertEquals("tuner", job.getCatalog());

        ComboViewer schemas = (ComboViewer) ExecuteCasesTest.field(page, "schemaChooserCombo");
        schemas.setSelection(new StructuredSelection("catalog_schema_test"), true);
        assertEquals("catalog_schema_test", job.getSchema());
        LicensedEditor.settle();
    }

    /** The breadcrumb as the editor shows it on its first activation after a passed licence check. */
    private static CustomBreadcrumb breadcrumb(ETTuningJobEditor editor) throws Exception {
        Method show = ETTuningJobEditor.class.getDeclaredMethod("showBreadcrumb");
        show.setAccessible(true);
        show.invoke(editor);
        Field field = ETTuningJobEditor.class.getDeclaredField("fBreadcrumb");
        field.setAccessible(true);
        return (CustomBreadcrumb) field.get(editor);
    }
}
