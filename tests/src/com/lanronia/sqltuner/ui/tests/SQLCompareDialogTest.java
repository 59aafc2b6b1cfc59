/*
 * Opens the compare dialog in two ways and collects the text of every StyledText under its shell.
 * The first test builds the dialog directly from two statements, drains the display's event queue
 * and looks for both statements among the texts. The second adds a source to the PostgreSQL editor
 * and adds a child case with a LIMIT. It then selects that child in the results grid, raises the
 * grid's menu and fires the compare item. A handler registered beforehand collects the texts and
 * closes the dialog.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.compare.ETBaseSQLCompareDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.compare.ETSQLCompareDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;

/** The compare dialog shows a case's statement beside its parent's, also when opened from the results grid. */
public class SQLCompareDialogTest {

    @Test
    public void bothStatementsAreShown() {
        String parent = "SELECT ename FROM emp WHERE deptno = 10";
        String child = "SELECT /*+ FULL(emp) */ ename FROM emp WHERE deptno = 10";
        // Created on the workbench shell, with the parent statement first and the child second.
        ETSQLCompareDialog dialog = new ETSQLCompareDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                parent, child, ETBaseSQLCompareDialog.COMPARE_TO_ORIGINAL, null);
        // Non-blocking, so open returns and the test can inspect the shell.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Display display = Display.getCurrent();
            // readAndDispatch returns false once no event is waiting, which ends the loop.
            while (display.readAndDispatch()) {
                // let the merge viewer fill its sides
            }
            List<String> texts = new ArrayList<String>();
            collectTexts(dialog.getShell(), texts);
            assertTrue(texts.contains(parent), texts.toString());
            assertTrue(texts.contains(child), texts.toString());
        } finally {
            // Closed in finally, so a failed assertion does not leave the dialog open over later
            // tests.
            dialog.close();
        }
    }

    @Test
    public void aCaseOfTheGridIsComparedWithItsParent() throws Exception {
        try {
            ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
            final ETTuningJobManager manager = editor.getTuningJobManager();
            manager.createAndAddSimpleNewSource("names", "select relname from pg_class order by relname");
            // The root is read only once there is exactly one root case and the task queue is
            // idle.
            LicensedEditor.waitFor(() -> manager.getRootCases().size() == 1 && !manager.hasTasksInProcess()
                    && manager.isTasksQueueEmpty(), 20000);
            ETTuningCase root = manager.getRootCases().get(0);
            ExecuteCasesTest.child(manager, root, "select relname from pg_class order by relname limit 5");
            LicensedEditor.settle();
            ETTuningResultsGridViewer viewer = ((ETTuningJobEditorResultsPage) editor.getActivePageInstance())
                    .getCasesGridViewer();
            viewer.expandAll();
            // Only the child is selected, so the compare action applies to it; true reveals it in
            // the grid.
            viewer.setSelection(new StructuredSelection(root.getChildrenCases().get(0)), true);
            Grid grid = viewer.getGrid();
            // Raised as if the user asked for the context menu; the menu's items are read only
            // after this.
            grid.notifyListeners(SWT.MenuDetect, new Event());
            final List<String> texts = new ArrayList<String>();
            // Registered before the menu item fires, so the handler is in place when the dialog
            // opens.
            SourcesDialogs.whenOpen(ETSQLCompareDialog.class, dialog -> {
                collectTexts(dialog.getShell(), texts);
                dialog.close();
            });
            for (MenuItem item : grid.getMenu().getItems()) {
                // The item is matched by its label text, and it fires only when it is enabled.
                if (ETMessages.ETTuningResultsGridViewer_0.equals(item.getText()) && item.isEnabled()) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            // the parent's statement on one side, the case's on the other
            assertEquals(2, texts.stream().filter(t -> t.toLowerCase().contains("pg_class")).count(), texts.toString());
            assertEquals(1, texts.stream().filter(t -> t.toLowerCase().contains("limit")).count(), texts.toString());
        } finally {
            // Runs even when an assertion fails, so no editor stays open.
            LicensedEditor.closeAll();
        }
    }

    /**
     * Unlike a first-match search, this adds the text of every StyledText in depth-first order.
     */
    private static void collectTexts(Control control, List<String> texts) {
        if (control instanceof StyledText) {
            texts.add(((StyledText) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collectTexts(child, texts);
            }
        }
    }
}
