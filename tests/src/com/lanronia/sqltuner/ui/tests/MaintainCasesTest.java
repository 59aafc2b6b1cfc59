package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.DeleteSelectedCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.RenameCaseAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor.TuningJobResultsTabContributor;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TunerSQLEditorDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TuningCaseCategorySelectionDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;

/** Rename, clone, edit the SQL (format, undo), delete selected cases and cases of a category through the project's actions. */
public class MaintainCasesTest {

    @AfterEach
    public void closeEditors() {
        LicensedEditor.closeAll();
    }

    @Test
    public void renameCloneEditAndDeleteCases() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();
        ETTuningJobManager manager = editor.getTuningJobManager();
        ETTuningResultsGridViewer viewer = page.getCasesGridViewer();
        manager.createAndAddSimpleNewSource("q", "select 1 as a;\nselect 2 as b;\ncreate table maintain_cases_t (a int)");
        LicensedEditor.waitFor(() -> viewer.getGrid().getRootItems().length == 3 && !manager.hasTasksInProcess(), 20000);
        ETTuningCase first = manager.getRootCases().get(0);
        ETTuningCase second = manager.getRootCases().get(1);

        // rename: the name cell opens for editing and the new name is taken
        RenameCaseAction rename = new RenameCaseAction(editor);
        rename.setSelection(List.of(first));
        rename.run();
        Text name = (Text) viewer.getCellEditors()[1].getControl();
        name.setText("renamed");
        name.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("renamed", first.getName());
        assertEquals("renamed", item(viewer.getGrid(), first).getText(1));

        // clone, as the grid's menu item does
        manager.createAndAddClonedCase(ETMessages.ResultsBaseGridViewer_23, first);
        LicensedEditor.waitFor(() -> viewer.getGrid().getRootItems().length == 4 && !manager.hasTasksInProcess(), 20000);
        ETTuningCase clone = manager.getRootCases().get(3);
        assertEquals(first.getStatement(), clone.getStatement());
        assertNotEquals(first.getName(), clone.getName());

        // edit the second case's SQL: format with Ctrl+Shift+F, undo with Ctrl+Z, then OK
        List<String> texts = new ArrayList<String>();
        SourcesDialogs.whenOpen(TunerSQLEditorDialog.class, dialog -> {
            StyledText text = SourcesDialogs.find(dialog.getShell(), StyledText.class);
            text.setText("select relname, relkind from pg_class");
            key(text, 'f', SWT.CTRL | SWT.SHIFT);
            texts.add(text.getText());
            key(text, 'z', SWT.CTRL);
            texts.add(text.getText());
            SourcesDialogs.press(SourcesDialogs.button(dialog, IDialogConstants.OK_ID));
        });
        editor.openSQLEditor(second);
        assertNotEquals("select relname, relkind from pg_class", texts.get(0));
        assertEquals("select relname, relkind from pg_class", texts.get(1));
        // the case keeps the new text in its formatted form
        LicensedEditor.waitFor(() -> second.getStatement().equals(texts.get(0)) && !manager.hasTasksInProcess(), 20000);
        LicensedEditor.settle();
        assertEquals("SELECT pg_class", item(viewer.getGrid(), second).getText(2));

        // delete the clone
        viewer.setSelection(new StructuredSelection(clone));
        DeleteSelectedCasesAction delete = new DeleteSelectedCasesAction(editor);
        delete.setSelection(List.of(clone));
        delete.run();
        LicensedEditor.waitFor(() -> viewer.getGrid().getRootItems().length == 3 && manager.getRootCases().size() == 3, 20000);
        LicensedEditor.settle();

        // delete by category: the non-DML statement and the edited (custom) case are non-optimizable
        SourcesDialogs.whenOpen(TuningCaseCategorySelectionDialog.class, dialog -> {
            CheckboxTableViewer categories = categories(dialog);
            categories.setAllChecked(false);
            categories.setChecked(EnumUITuningCaseCategory.NON_OPTIMIZABLE_CASES, true);
            SourcesDialogs.press(SourcesDialogs.button(dialog, IDialogConstants.OK_ID));
        });
        ((ActionContributionItem) page.getManagedForm().getForm().getToolBarManager()
                .find(TuningJobResultsTabContributor.DELETE_CASES_ACTION_ID)).getWidget().notifyListeners(SWT.Selection, new Event());
        LicensedEditor.waitFor(() -> viewer.getGrid().getRootItems().length == 1 && manager.getRootCases().size() == 1, 20000);
        assertEquals(List.of(first), manager.getRootCases());
        assertTrue(editor.isDirty());
    }

    /** The message refresh after a delete keeps a job-wide message (one without a case, e.g. "not connected"). */
    @Test
    public void theRefreshAfterADeleteKeepsAJobWideMessage() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();
        page.addMessage(null, IMessageProvider.WARNING, MessageCategoryEnum.TUNING_JOB, "job-wide");
        page.refreshMessagesCache();
        assertEquals("job-wide", page.getManagedForm().getForm().getMessage());
    }

    private static GridItem item(Grid grid, ETTuningCase tuningCase) {
        for (GridItem item : grid.getRootItems()) {
            if (item.getData() == tuningCase) {
                return item;
            }
        }
        throw new AssertionError(tuningCase.getName());
    }

    private static CheckboxTableViewer categories(TuningCaseCategorySelectionDialog dialog) {
        try {
            java.lang.reflect.Field field = TuningCaseCategorySelectionDialog.class.getDeclaredField("tableViewer");
            field.setAccessible(true);
            return (CheckboxTableViewer) field.get(dialog);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void key(StyledText text, char key, int modifiers) {
        Event event = new Event();
        event.keyCode = key;
        event.stateMask = modifiers;
        text.notifyListeners(SWT.KeyDown, event);
    }
}
