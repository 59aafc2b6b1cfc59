package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.ui.commands.TuningCaseGoToSourceCommand;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * J13: going to the source of a case taken from a database object extracts the object's DDL into a new SQL editor
 * and selects the case's statement there.
 */
public class GoToSourceTest {

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    @AfterEach
    public void closeEditors() {
        page.closeAllEditors(false);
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
        ETCaseSource source = ETTuningFactory.eINSTANCE.createETCaseSource();
        source.setSourceType(sourceType);
        ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        tuningCase.setStatement("select A + 41");
        tuningCase.setSource(source);

        TuningCaseGoToSourceCommand command = new TuningCaseGoToSourceCommand();
        command.setConsumer(tuningCase);
        command.setDatasourceID("tuner");
        command.execute();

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

    private String selectedText() {
        IEditorPart editor = page.getActiveEditor();
        if (!(editor instanceof ITextEditor)) {
            return "";
        }
        return ((ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection()).getText();
    }
}
