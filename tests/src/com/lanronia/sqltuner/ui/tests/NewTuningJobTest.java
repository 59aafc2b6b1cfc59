package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.ui.actions.ETNewTuningJobAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

/** A new tuning job opens the tuning-job editor on the configured datasource. */
public class NewTuningJobTest {

    @AfterEach
    public void closeEditors() {
        LicensedEditor.closeAll();
    }

    @Test
    public void newTuningJobOpensTheEditorWhichShowsTheLimitedLicencePage() {
        new ETNewTuningJobAction().run();
        LicensedEditor.settle();
        IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        ETTuningJobEditor editor = (ETTuningJobEditor) part;
        ETTuningJob job = (ETTuningJob) editor.getEditorInput().getAdapter(ETTuningJob.class);
        assertEquals(LicensedEditor.DATASOURCE, job.getDatasourceID());
        assertEquals("tuner", job.getCatalog());
        IFormPage page = editor.getActivePageInstance();
        assertTrue(page instanceof LimitedLicenseFormPage, String.valueOf(page));
    }

    @Test
    public void behindTheLicenceCheckTheEditorShowsTheResultsPage() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        assertNotNull(editor.getTuningJobManager());
        assertTrue(editor.getActivePageInstance() instanceof ETTuningJobEditorResultsPage);
        assertTrue(editor.isDirty());
    }
}
