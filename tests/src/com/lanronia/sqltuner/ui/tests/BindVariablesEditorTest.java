/*
 * Edits bind variables for a two-statement job through BindVariablesEditorDialog, which is opened
 * without blocking so that the test can drive it. The job-wide viewer gives :pages the type int4
 * and the value 7. The second case is then checked so that it takes its own values, set to 42, and
 * OK is pressed. After the editor's tasks end, the first case must hold 7, the second 42 with type
 * int4, and no error may have been logged while the dialog was open. The dialog's private fields
 * give access to its per-case viewers, its root case and its working copy of the job.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.BindVariablesEditorDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.TuningCaseBindVariablesTableViewer;

/**
 * The bind-variables editor (as OpenBindVariablesEditorAction opens it after its licence check) sets a
 * variable for the whole job, and one case that takes its own values keeps its own value.
 */
public class BindVariablesEditorTest {

    /** Errors the workbench logs meanwhile, e.g. from disposing the dialog's viewers. */
    private final List<IStatus> errors = new ArrayList<IStatus>();

    /**
     * Collects only ERROR statuses; warnings and infos are ignored.
     */
    private final ILogListener listener = (status, plugin) -> {
        if (status.getSeverity() == IStatus.ERROR) {
            errors.add(status);
        }
    };

    @AfterEach
    public void closeEditors() {
        LicensedEditor.closeAll();
        // Removing the listener in AfterEach also covers a test that fails before the end.
        Platform.removeLogListener(listener);
    }

    @Test
    public void aCaseWithItsOwnValuesKeepsItsValue() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobManager manager = editor.getTuningJobManager();
        manager.createAndAddSimpleNewSource("q",
                "select relname from pg_class where relpages > :pages;\nselect relname from pg_class where relpages < :pages");
        // Two root cases are expected because the source holds two statements split at the
        // semicolon.
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 2 && !manager.hasTasksInProcess(), 20000);
        ETTuningCase first = manager.getRootCases().get(0);
        ETTuningCase second = manager.getRootCases().get(1);

        Platform.addLogListener(listener);
        BindVariablesEditorDialog dialog = new BindVariablesEditorDialog(editor);
        // With blocking off, open() returns at once and leaves the dialog showing.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Grid tree = SourcesDialogs.find(dialog.getShell(), Grid.class);
            GridItem rootItem = tree.getItem(0);
            // Runs the grid's Expand listeners by hand with the root item as the event item, then
            // marks the item expanded, so that its child rows and their viewers exist.
            Event expand = new Event();
            expand.item = rootItem;
            tree.notifyListeners(SWT.Expand, expand);
            rootItem.setExpanded(true);
            LicensedEditor.settle();
            Map<ETTuningCase, TuningCaseBindVariablesTableViewer> viewers = field(dialog, "variableViewers");
            ETTuningCase root = field(dialog, "rootCase");
            // The second case as the dialog's working copy of the job holds it, distinct from the
            // manager's second; the grid rows carry these working cases as their data.
            ETTuningCase workingSecond = ((com.lanronia.sqltuner.core.model.ETTuningJob) field(dialog, "workingTuningJob"))
                    .getTuningCases().get(1);

            // the whole job: :pages becomes an integer with value 7
            TuningCaseBindVariablesTableViewer rootViewer = viewers.get(root);
            // Column 2's cell editor is a combo of type names; modify takes the index of int4 in
            // its items, not the name.
            String[] types = ((ComboBoxCellEditor) rootViewer.getCellEditors()[2]).getItems();
            int integer = Arrays.asList(types).indexOf("int4");
            assertTrue(integer >= 0, Arrays.toString(types));
            // Properties "2" and "3" are the type and value columns of the job-wide viewer's first
            // variable row.
            rootViewer.getCellModifier().modify(rootViewer.getGrid().getItem(0), "2", Integer.valueOf(integer));
            rootViewer.getCellModifier().modify(rootViewer.getGrid().getItem(0), "3", "7");

            // the second case takes its own values (its box checked) and gets 42
            GridItem secondItem = rootItem.getItem(1);
            assertEquals(workingSecond, secondItem.getData());
            // setChecked alone does not run listeners, so a Selection event with detail CHECK is
            // sent, as a click on the box would send.
            secondItem.setChecked(true);
            Event check = new Event();
            check.detail = SWT.CHECK;
            check.item = secondItem;
            tree.notifyListeners(SWT.Selection, check);
            TuningCaseBindVariablesTableViewer secondViewer = viewers.get(workingSecond);
            // After the check, the viewers map holds a viewer for the working second case, and its
            // first row gets 42.
            secondViewer.getCellModifier().modify(secondViewer.getGrid().getItem(0), "3", "42");

            SourcesDialogs.press(SourcesDialogs.button(dialog, IDialogConstants.OK_ID));
        } finally {
            // Closes the dialog only when pressing OK did not already close it.
            if (dialog.getShell() != null) {
                dialog.close();
            }
        }
        LicensedEditor.waitFor(() -> !manager.hasTasksInProcess(), 20000);
        // String.valueOf compares the values as text, whatever type the stored value has.
        assertEquals("7", String.valueOf(first.getBindVariables().get(0).getValue()));
        assertEquals("42", String.valueOf(second.getBindVariables().get(0).getValue()));
        assertEquals("int4", second.getBindVariables().get(0).getType());
        // An empty list means no ERROR status was logged between opening the dialog and the end of
        // the edits.
        assertEquals(List.of(), errors);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        Field field = BindVariablesEditorDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
