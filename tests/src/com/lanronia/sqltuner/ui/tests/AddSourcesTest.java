/*
 * Drives an open tuning-job editor through its two ways of adding SQL, typed text and a workspace
 * .sql file, and checks that the results grid gets one root case per statement, in order. Each
 * action opens a modal dialog, so the dialog's handling is handed to SourcesDialogs.whenOpen
 * before the run() call that opens it. That handling fills in the text or selects the file and
 * presses OK. The file holds two statements, so three root rows are expected in all, and the test
 * then waits until every root case has a cost.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddSQLFileAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddSQLTextAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TunerSQLEditorDialog;

/** Ad-hoc SQL and a workspace .sql file become root cases in the results grid of an open editor. */
public class AddSourcesTest {

    /**
     * The project is created only partway through the test, and cleanUp deletes it with force set.
     */
    private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AddSourcesTest");

    @AfterEach
    public void cleanUp() throws Exception {
        // Editors are closed before the project is deleted, so no open editor is left over the
        // removed file.
        LicensedEditor.closeAll();
        project.delete(true, null);
    }

    @Test
    public void adHocSqlAndAWorkspaceFileBecomeRootCasesInTheGrid() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();

        SourcesDialogs.whenOpen(TunerSQLEditorDialog.class, dialog -> {
            StyledText text = SourcesDialogs.find(dialog.getShell(), StyledText.class);
            text.setText("select 1 as one");
            SourcesDialogs.press(SourcesDialogs.button(dialog, IDialogConstants.OK_ID));
        });
        new AddSQLTextAction(editor).run();

        project.create(null);
        project.open(null);
        IFile file = project.getFile("two.sql");
        file.create(new ByteArrayInputStream("select 2 as two;\nselect 3 as three;".getBytes()), true, null);
        SourcesDialogs.whenOpen(ElementTreeSelectionDialog.class, dialog -> {
            try {
                // getTreeViewer is protected in ElementTreeSelectionDialog, so reflection is used;
                // the reveal flag in setSelection also scrolls the file into view.
                Method tree = ElementTreeSelectionDialog.class.getDeclaredMethod("getTreeViewer");
                tree.setAccessible(true);
                ((TreeViewer) tree.invoke(dialog)).setSelection(new StructuredSelection(file), true);
            } catch (Exception e) {
                // Turns any reflection failure into a test failure, because the lambda cannot
                // throw checked exceptions.
                throw new AssertionError(e);
            }
            SourcesDialogs.press(SourcesDialogs.button(dialog, IDialogConstants.OK_ID));
        });
        new AddSQLFileAction(editor, AddSQLFileAction.EnumSQLFileType.WORKSPACE).run();

        // Cases are added in the background, so this polls for up to 20000 ms until the grid has 3
        // roots: 1 from the typed text and 2 from the file's two statements.
        LicensedEditor.waitFor(() -> page.getSummaryBaseGridViewer().getGrid().getRootItems().length == 3, 20000);
        List<String> statements = new ArrayList<String>();
        for (GridItem item : page.getSummaryBaseGridViewer().getGrid().getRootItems()) {
            // trim drops the whitespace around each statement, such as the line break that follows
            // the first statement in the file.
            statements.add(((ETTuningCase) item.getData()).getStatement().trim());
        }
        assertEquals(List.of("select 1 as one", "select 2 as two", "select 3 as three"), statements);
        // Passes once every root case has a cost, or fails after 20000 ms.
        LicensedEditor.waitFor(() -> editor.getTuningJobManager().getRootCases().stream()
                .allMatch(c -> c.getCost() != null), 20000);
    }
}
