/*
 * Puts two statements in a workspace SQL file, opens it in the SQL editor with the second one
 * selected, and runs Tune SQL on that editor. A part listener registered before the action runs
 * catches the tuning-job editor it opens. The test waits until that editor's job has root cases
 * and no running tasks, then checks the single case's text and the job's datasource and catalog.
 * cleanUp removes the listener, closes editors and deletes the project, so each run starts over.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.actions.TuneSQLAction;

/**
 * Tune SQL on a SQL editor holding two statements with one selected opens a tuning job whose source is the
 * selected text. The tuning-job editor the action opens is set up behind the licence check as it opens.
 */
public class TuneSQLTest {

    private static final String FIRST = "select 1 as one";

    private static final String SECOND = "select 2 as two";

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TuneSQLTest");

    /**
     * Added to the page only after the SQL editor is open and before the action runs, so the
     * editor it catches is the one the action opens.
     */
    private final LicensedOnOpen licensed = new LicensedOnOpen();

    @AfterEach
    public void cleanUp() throws Exception {
        page.removePartListener(licensed);
        LicensedEditor.closeAll();
        // Deleted with force so the next run can create the project again.
        project.delete(true, null);
    }

    @Test
    public void tuneSQLOpensAJobOnTheSelectedStatement() throws Exception {
        project.create(null);
        project.open(null);
        IFile file = project.getFile("two.sql");
        // The file reads "select 1 as one;\nselect 2 as two;\n".
        file.create(new ByteArrayInputStream((FIRST + ";\n" + SECOND + ";\n").getBytes()), true, null);
        ITextEditor sqlEditor = (ITextEditor) IDE.openEditor(page, new FileEditorInput(file),
                "com.lanronia.ui.editors.MultiPageSQLEditor");
        // FIRST is 15 characters; adding 2 skips the ";\n", so the selection starts at offset 17
        // and covers SECOND's 15 characters.
        sqlEditor.selectAndReveal(FIRST.length() + 2, SECOND.length());
        page.addPartListener(licensed);

        TuneSQLAction action = new TuneSQLAction();
        action.setActiveEditor(null, sqlEditor);
        action.run(null);

        // Waits up to 20000 until the caught editor has at least one root case and no job tasks
        // run.
        LicensedEditor.waitFor(() -> licensed.editor() != null
                && licensed.editor().getTuningJobManager().getRootCases().size() > 0
                && !licensed.editor().getTuningJobManager().hasTasksInProcess(), 20000);
        List<ETTuningCase> cases = licensed.editor().getTuningJobManager().getRootCases();
        assertEquals(1, cases.size());
        assertEquals(SECOND, cases.get(0).getStatement());
        assertEquals(LicensedEditor.DATASOURCE, licensed.editor().getTuningJob().getDatasourceID());
        assertEquals("tuner", licensed.editor().getTuningJob().getCatalog());
    }
}
