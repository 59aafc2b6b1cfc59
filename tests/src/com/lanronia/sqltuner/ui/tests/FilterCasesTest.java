/*
 * Runs the executed fixture of ExecuteCasesTest, ticks the non-optimizable category in the filter
 * dialog and checks which case names the results grid still lists. The ticked categories are
 * stored by SQLTunerUIPlugin under DIALOG_ID, so the set read when the test instance is built is
 * written back in cleanup. The dialog is answered by a handler registered before FilterCasesAction
 * runs, since the action is what opens it.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.FilterCasesAction;

/** Filtering the cases by category hides the cases of the ticked categories from the results grid. */
public class FilterCasesTest {

    private static final String DIALOG_ID = "filterBestCases";

    /**
     * Read at construction, before the test changes anything; JUnit builds a new instance for each
     * test method.
     */
    private final Set<EnumUITuningCaseCategory> saved = SQLTunerUIPlugin.getCategories(DIALOG_ID,
            FilterCasesAction.TuningCaseFilterDialog.class);

    @AfterEach
    public void cleanUp() throws Exception {
        SQLTunerUIPlugin.setCategories(DIALOG_ID, FilterCasesAction.TuningCaseFilterDialog.class, saved);
        ExecuteCasesTest.closeAndDrop();
    }

    @Test
    public void hidingNonOptimizableCasesHidesTheCaseWithFewerRows() throws Exception {
        ETTuningJobEditor editor = ExecuteCasesTest.execute();
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();
        SourcesDialogs.whenOpen(FilterCasesAction.TuningCaseFilterDialog.class, dialog -> {
            for (TableItem item : SourcesDialogs.find(dialog.getShell(), Table.class).getItems()) {
                // Items are matched by their data, the category enum, rather than by their label
                // text.
                if (item.getData() == EnumUITuningCaseCategory.NON_OPTIMIZABLE_CASES) {
                    item.setChecked(true);
                }
            }
            SourcesDialogs.press(SourcesDialogs.button(dialog, IDialogConstants.OK_ID));
        });
        new FilterCasesAction(editor).run();
        // Expanded so the children are listed too; the expected list puts each root before its
        // child.
        page.getCasesGridViewer().expandAll();

        List<String> shown = new ArrayList<String>();
        for (GridItem item : page.getCasesGridViewer().getGrid().getItems()) {
            shown.add(((ETTuningCase) item.getData()).getName());
        }
        // "some_0" returned fewer rows than "some": execution marked it non-optimizable
        assertEquals("[all, all_0, some]", shown.toString());
    }
}
