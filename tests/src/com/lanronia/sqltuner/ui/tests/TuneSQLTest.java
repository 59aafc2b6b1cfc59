package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.actions.TuneSQLAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

/**
 * J4: Tune SQL on a SQL editor holding two statements with one selected opens a tuning job whose source is the
 * selected text. The tuning-job editor the action opens is set up behind the licence check as it opens.
 */
public class TuneSQLTest {

    static final String FIRST = "select 1 as one";

    static final String SECOND = "select 2 as two";

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TuneSQLTest");

    private final ETTuningJobEditor[] opened = new ETTuningJobEditor[1];

    /** Sets up each tuning-job editor behind the licence check as it opens. */
    private final IPartListener licensed = new IPartListener() {
        public void partOpened(IWorkbenchPart part) {
            if (part instanceof ETTuningJobEditor) {
                try {
                    opened[0] = LicensedEditor.pass((ETTuningJobEditor) part);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        public void partActivated(IWorkbenchPart part) {
        }

        public void partBroughtToTop(IWorkbenchPart part) {
        }

        public void partClosed(IWorkbenchPart part) {
        }

        public void partDeactivated(IWorkbenchPart part) {
        }
    };

    @AfterEach
    public void cleanUp() throws Exception {
        page.removePartListener(licensed);
        LicensedEditor.closeAll();
        project.delete(true, null);
    }

    @Test
    public void tuneSQLOpensAJobOnTheSelectedStatement() throws Exception {
        project.create(null);
        project.open(null);
        IFile file = project.getFile("two.sql");
        file.create(new ByteArrayInputStream((FIRST + ";\n" + SECOND + ";\n").getBytes()), true, null);
        ITextEditor sqlEditor = (ITextEditor) IDE.openEditor(page, new FileEditorInput(file),
                "com.lanronia.ui.editors.MultiPageSQLEditor");
        sqlEditor.selectAndReveal(FIRST.length() + 2, SECOND.length());
        page.addPartListener(licensed);

        TuneSQLAction action = new TuneSQLAction();
        action.setActiveEditor(null, sqlEditor);
        action.run(null);

        LicensedEditor.waitFor(() -> opened[0] != null && opened[0].getTuningJobManager().getRootCases().size() > 0
                && !opened[0].getTuningJobManager().hasTasksInProcess(), 20000);
        List<ETTuningCase> cases = opened[0].getTuningJobManager().getRootCases();
        assertEquals(1, cases.size());
        assertEquals(SECOND, cases.get(0).getStatement());
        assertEquals(LicensedEditor.DATASOURCE, opened[0].getTuningJob().getDatasourceID());
    }
}
