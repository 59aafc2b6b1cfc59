/*
 * Regenerates one PostgreSQL case through ReGenerateSelectedCasesAction and checks the case, the
 * results grid and the summary grid afterwards. The cost from the first parsing is cleared and the
 * summary's generatingComplete flag reset beforehand, so both can only come back from the
 * regeneration; the flag is then polled through reflection. A connect prompt is answered with its
 * first button by a handler registered before the action runs.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.nebula.widgets.grid.Grid;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ReGenerateSelectedCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.SummaryBaseGridViewer;

/**
 * Regenerating a PostgreSQL case (no hints for PostgreSQL) gives no child cases, but the root case gets
 * its cost from the server, the results grid shows it and the summary grid learns that generation is done.
 */
public class GenerateCasesTest {

    @AfterEach
    public void closeEditors() {
        LicensedEditor.closeAll();
    }

    @Test
    public void regeneratingAPostgreSqlCaseCostsItAndCompletes() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();
        ETTuningJobManager manager = editor.getTuningJobManager();
        manager.createAndAddSimpleNewSource("q", "select c.relname from pg_class c join pg_namespace n on n.oid = c.relnamespace");
        // The cost is awaited as well as the root, so the costing after parsing is over before the
        // cost is cleared below.
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 1 && manager.getRootCases().get(0).getCost() != null
                && !manager.hasTasksInProcess(), 20000);
        ETTuningCase root = manager.getRootCases().get(0);
        // Clearing the cost makes the later non-null, positive check prove that the regeneration
        // fetched it again.
        root.setCost(null);

        SummaryBaseGridViewer summary = page.getSummaryBaseGridViewer();
        summary.setGeneratingComplete(false);
        // when the datasource is not connected yet, the action asks whether to connect; the user says yes (button 0)
        SourcesDialogs.whenOpen(MessageDialogWithToggle.class,
                dialog -> SourcesDialogs.press(SourcesDialogs.button(dialog, 0)));
        new ReGenerateSelectedCasesAction(editor, List.of(root)).run();
        LicensedEditor.waitFor(() -> generatingComplete(summary), 20000);
        LicensedEditor.settle();

        assertTrue(root.getChildrenCases().isEmpty());
        assertNotNull(root.getCost());
        assertTrue(root.getCost() > 0);
        Grid results = page.getCasesGridViewer().getGrid();
        assertEquals(1, results.getRootItems().length);
        // Column 3 of the results grid must show the cost in this DecimalFormat pattern: groups of
        // three digits and two to four fraction digits, so 1234.5 shows as "1,234.50".
        assertEquals(new DecimalFormat("###,###,####,###,##0.00##").format(root.getCost()), results.getRootItems()[0].getText(3));
        Grid grid = summary.getGrid();
        int cases = column(grid, ETMessages.SummaryBaseGridViewer_11);
        // once generation is complete, no generated cases leave the cell blank (before it, "0")
        assertEquals("", grid.getRootItems()[0].getText(cases));
    }

    private static int column(Grid grid, String header) {
        // Looks the column up by its header text; a header that no column has fails the test with
        // the header as message.
        for (int i = 0; i < grid.getColumnCount(); i++) {
            if (header.equals(grid.getColumn(i).getText())) {
                return i;
            }
        }
        throw new AssertionError(header);
    }

    private static boolean generatingComplete(SummaryBaseGridViewer summary) {
        try {
            // generatingComplete is private on SummaryBaseGridViewer; reflection failures become
            // an AssertionError so the waitFor lambda needs no checked exception.
            Field field = SummaryBaseGridViewer.class.getDeclaredField("generatingComplete");
            field.setAccessible(true);
            return field.getBoolean(summary);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
