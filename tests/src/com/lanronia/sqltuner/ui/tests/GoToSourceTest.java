package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * Going to the source of a case taken from a database object extracts the object's DDL into a new SQL editor
 * and selects the case's statement there; from a workspace SQL file, it opens the file in the SQL editor with the
 * statement selected.
 */
public class GoToSourceTest {

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("GoToSourceTest");

    @AfterEach
    public void closeEditors() throws Exception {
        page.closeAllEditors(false);
        if (project.exists()) {
            project.delete(true, null);
        }
    }

    @Test
    public void sqlFileSourceOpensTheFileWithTheStatementSelected() throws Exception {
        project.create(null);
        project.open(null);
        IFile file = project.getFile("two.sql");
        file.create(new ByteArrayInputStream("select 1 as one;\nSELECT 2 AS two;\n".getBytes()), true, null);
        ETSQLFileSourceType sourceType = ETTuningFactory.eINSTANCE.createETSQLFileSourceType();
        sourceType.setPath(file.getFullPath());

        goToSource(sourceType, 2);

        assertEquals(file, ((FileEditorInput) page.getActiveEditor().getEditorInput()).getFile());
        assertEquals("SELECT 2 AS two", selectedText());
    }

    @Test
    public void databaseObjectSourceOpensItsDDLWithTheStatementSelected() throws Exception {
        ServerIdentifier server = (ServerIdentifier) ETConfigurationManager.getDatasourcebyID("tuner").getData();
        try (Connection connection = server.openConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE OR REPLACE FUNCTION public.goto_source_test(a integer) RETURNS integer"
                    + " LANGUAGE sql AS $$ SELECT a + 41 $$");
        }
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setSchema("public");
        id.setName("goto_source_test");
        id.setType(EnumObjectType.FUNCTION);
        ETDBObjectSourceType sourceType = ETTuningFactory.eINSTANCE.createETDBObjectSourceType();
        sourceType.setObjectIdentifier(id);

        goToSource(sourceType, 1);

        // The extract runs as a job and opens the editor on the UI thread: spin until the statement is selected.
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        while (selectedText().isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        ITextEditor editor = (ITextEditor) page.getActiveEditor();
        assertEquals("SELECT a + 41", selectedText());
        assertTrue(editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()
                .contains("FUNCTION public.goto_source_test(a integer)"));
    }

    /** Adds the source to a new job and runs "Go to Source" from the grid's menu on the last of its cases. */
    private static void goToSource(ETTuningSourceType sourceType, int cases) throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobManager manager = editor.getTuningJobManager();
        ETTuningResultsGridViewer viewer = ((ETTuningJobEditorResultsPage) editor.getActivePageInstance()).getCasesGridViewer();
        Grid grid = viewer.getGrid();
        manager.createAndAddNewSource(sourceType);
        LicensedEditor.waitFor(() -> grid.getRootItems().length == cases && !manager.hasTasksInProcess(), 20000);
        viewer.setSelection(new StructuredSelection(manager.getRootCases().get(cases - 1)));
        grid.notifyListeners(SWT.MenuDetect, new Event());
        MenuItem item = Arrays.stream(grid.getMenu().getItems())
                .filter(i -> ETMessages.GoToSourceCommand_0.equals(i.getText())).findFirst().get();
        assertTrue(item.isEnabled());
        item.notifyListeners(SWT.Selection, new Event());
    }

    private String selectedText() {
        IEditorPart editor = page.getActiveEditor();
        if (!(editor instanceof ITextEditor)) {
            return "";
        }
        return ((ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection()).getText();
    }
}
