/*
 * Toolbar action that opens a category selection dialog and, on OK, removes every simple case
 * whose categories are checked. Each root row of the grid is walked through its case tree with
 * TuningCaseIterator. A matching child case is detached from its parent's list and the parent row
 * is refreshed. A matching case with no parent is handed to the tuning job manager for removal on
 * a new thread. The dialog id and label are set before the base dialog is created.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.core.utils.TuningCaseIterator;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TuningCaseCategorySelectionDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.BaseGridViewer;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Action for deleting the cases of the selected categories from the Original
 * SQL Cases tree.
 * 
 * 
 */
public class DeleteCasesAction extends TuningJobAction {

    /**
     * Constructor that creates a new DeleteCasesAction object.
     * 
     * @param tuningJobEditor
     *            the Tuning Job Editor on which the action is available
     */
    public DeleteCasesAction(ETTuningJobEditor tuningJobEditor) {
        super(tuningJobEditor);
        // The same key is reused as the dialog id in create().
        setId("deleteCases"); //$NON-NLS-1$
        setDisabledImageDescriptor(
                ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.REMOVE_DISABLED));
        setImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.REMOVE));
        // The same message is used as the dialog title, so tooltip and title match.
        setToolTipText(ETMessages.DeleteCasesAction_0);
    }

    /**
     * This action displays a category selection dialog.
     * 
     * @see com.lanronia.sqltuner.ui.tuningjobeditor.actions.TuningJobAction#run()
     */
    @Override
    public void run() {
        // No deletion happens here; all of it happens in the dialog's okPressed.
        new TuningCaseDeleteDialog(ETWorkbenchUtil.getActiveWorkbenchShell()).open();
    }

    /**
     * Dialog used to select categories of cases to be deleted.
     * 
     * 
     */
    class TuningCaseDeleteDialog extends TuningCaseCategorySelectionDialog {

        /**
         * Constructor that creates a new TuningCaseDeleteDialog object.
         * 
         * @param parentShell
         *            the parent shell of the dialog
         */
        public TuningCaseDeleteDialog(Shell parentShell) {
            super(parentShell);
        }

        @Override
        public void create() {
            // These inherited fields are assigned before super.create() so they are already in
            // place while the base dialog is built.
            dialogID = "deleteCases"; //$NON-NLS-1$
            labelText = ETMessages.DeleteCasesAction_1;
            super.create();
            // The title is set after super.create() because getShell() only returns the shell once
            // the dialog has been created.
            getShell().setText(ETMessages.DeleteCasesAction_0);
        }

        @Override
        protected void okPressed() {
            BaseGridViewer viewer = getGridViewer();
            // Only root rows are read from the grid; deeper cases come from the model through the
            // iterator, not from grid items.
            for (GridItem rootItem : viewer.getGrid().getRootItems()) {
                ETTuningCase originalCase = (ETTuningCase) rootItem.getData();
                TuningCaseIterator iterator = new TuningCaseIterator(originalCase);
                while (iterator.hasNext()) {
                    ETTuningCase tc = (ETTuningCase) iterator.next();
                    // Only SIMPLE cases are removed; cases of any other type are kept even if
                    // their categories are checked.
                    if (tc
                            .getType() == ETTuningCaseType.SIMPLE) {
                        List<EnumTuningCaseCategory> coreCategories = TuningCaseUtils
                                .getCategories(tc);
                        for (EnumTuningCaseCategory coreCat : coreCategories) {
                            // convertEnumCategory can return null for a core category with no UI
                            // counterpart, which the next check skips.
                            EnumUITuningCaseCategory categ = TunerUIUtils
                                    .convertEnumCategory(coreCat);
                            // tableViewer holds the dialog's category checkboxes, and getChecked
                            // tells whether the user ticked this category.
                            if (categ != null && tableViewer.getChecked(categ)) {
                                if (tc.getParent() != null) {
                                    // A child is removed only from its parent's list in the model;
                                    // refreshing the parent row updates the grid.
                                    tc.getParent().getChildrenCases().remove(tc);
                                    viewer.refresh(tc.getParent());
                                } else {
                                    // A case without a parent is removed by the manager; the
                                    // collection is final so the anonymous runnable can capture
                                    // it.
                                    final Collection<ETTuningCase> cases = new ArrayList<ETTuningCase>();
                                    cases.add(tc);
                                    Runnable removeRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            getTuningJobEditor().getTuningJobManager()
                                                    .removeTuningCases(
                                                    cases);
                                        }
                                    };
                                    // The removal runs on its own thread, so okPressed does not
                                    // wait for it to finish.
                                    new Thread(removeRunnable).start();
                                }
                                // Once a case is removed, its remaining categories are not
                                // checked, so it is never removed twice.
                                break;
                            }
                        }
                    }
                }
            }
            // Closes the dialog after all removals have been issued, even though thread removals
            // may still be running.
            super.okPressed();
        }
    }
}
