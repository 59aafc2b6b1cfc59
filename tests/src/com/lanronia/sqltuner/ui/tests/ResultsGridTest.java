package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

/**
 * After execution the results grid shows each case's cost, elapsed time and rows returned, the winners
 * label counts the case that beats its original statement, and a click on a column header sorts by it.
 */
public class ResultsGridTest {

    /** Columns of the results grid: cost, elapsed time, rows returned. */
    private static final int COST = 3, ELAPSED = 5, ROWS = 7;

    @AfterEach
    public void cleanUp() throws Exception {
        ExecuteCasesTest.closeAndDrop();
    }

    @Test
    public void theGridShowsTheFiguresAndTheWinnersLabelCountsTheBetterCase() throws Exception {
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) ExecuteCasesTest.execute()
                .getActivePageInstance();
        page.getCasesGridViewer().expandAll();
        Grid grid = page.getCasesGridViewer().getGrid();
        assertEquals(4, grid.getItemCount());
        for (GridItem item : grid.getItems()) {
            ETTuningCase tuningCase = (ETTuningCase) item.getData();
            assertFalse(item.getText(COST).isEmpty(), tuningCase.getName());
            Double.parseDouble(item.getText(ELAPSED));
            assertEquals(tuningCase.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED).toString(),
                    item.getText(ROWS), tuningCase.getName());
        }
        // "all_0" (the unsorted child) costs less than "all"; the first statement's cases count
        String winners = ((Label) ExecuteCasesTest.field(page, "winnersFoundPercentImproved")).getText();
        assertTrue(winners.startsWith("Winners found:1 "), winners);

        // the second click on the cost header sorts by ascending cost
        Event click = new Event();
        click.item = grid.getColumn(COST);
        grid.getColumn(COST).notifyListeners(SWT.Selection, click);
        grid.getColumn(COST).notifyListeners(SWT.Selection, click);
        assertEquals("some", ((ETTuningCase) grid.getRootItems()[0].getData()).getName());
    }
}
