/*
 * Deletes the cases selected in the grid, but only when the selection is non-empty, nothing
 * involved is executing and every selected case has a statement. Root cases are removed by the
 * manager on a background thread, and other cases are detached from their parent at once. Simple
 * cases that have children are deferred to a second pass, where the user chooses Yes to delete
 * them with their children, No to promote the first child in their place, or Cancel to keep them.
 * Afterwards a refresh of the results message cache is queued on the UI thread, and focus moves to
 * the row near the lowest deleted index.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Action for deleting a case from the Original SQL Cases tree.
 * 
 */
public class DeleteSelectedCasesAction extends TuningJobAction {

	/**
	 * Constructor that creates a new DeleteSelectedCasesAction object.
	 * 
	 * @param tuningJobEditor
	 *            the Tuning Job Editor on which the action is available
	 */
	public DeleteSelectedCasesAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor);
	}

	/**
	 * This action removes the selected cases.
	 * 
	 * @see com.lanronia.sqltuner.ui.tuningjobeditor.actions.TuningJobAction#run()
	 */
	@Override
	public void run() {
		boolean isSelectionEmpty = getSelection().isEmpty();
		boolean isSelectionBusy = false;
		boolean hasFakeNode = false;
		// Starts at the last row and drops to the smallest selected row index; with rows 3 and 7
		// of 10 selected it ends as 3.
		int minimumIndex = getGridViewer().getGrid().getItemCount() - 1;
		int selectionSize = getSelection().size();
		for (int ind : getGridViewer().getGrid().getSelectionIndices()) {
			if (minimumIndex > ind)
				minimumIndex = ind;
		}
		for (Iterator<ETTuningCase> i = getSelection().iterator(); i.hasNext();) {
			ETTuningCase selectedCase = i.next();
			// A single child with no statement counts as a placeholder, and its execution state is
			// not checked.
			boolean hasFakeChild = selectedCase.getChildrenCases().size() == 1
					&& selectedCase.getChildrenCases().get(0).getStatement() == null;
			if (selectedCase.getExecutionState() == ETEnumCaseExecution.EXECUTING)
				isSelectionBusy = true;
			// Children are checked only for unprocessed cases whose children are real cases, not a
			// placeholder.
			if (!selectedCase.isProcessed() && selectedCase.getChildrenCases().size() > 0 && !hasFakeChild)
				for (ETTuningCase childCase : selectedCase.getChildrenCases()) {
					if (childCase.getExecutionState() == ETEnumCaseExecution.EXECUTING)
						isSelectionBusy = true;
				}
			// Any selected case without a statement blocks the whole deletion.
			if (selectedCase.getStatement() == null)
				hasFakeNode = true;
		}
		if (!(isSelectionEmpty || isSelectionBusy || hasFakeNode)) {
			Collection<ETTuningCase> groupsToDelete = new ArrayList<ETTuningCase>();
			// Records root cases and non-simple cases with children; the second pass skips
			// deferred groups that have an ancestor here.
			Collection<ETTuningCase> deletedGroups = new HashSet<ETTuningCase>();
			for (ETTuningCase selectedCase : getSelection()) {
				if (selectedCase.getParent() == null) {
					// original cases
					deleteOriginalCase(selectedCase);
					deletedGroups.add(selectedCase);
				} else {
					// Simple cases with children are deferred, other cases with children are
					// recorded in deletedGroups, and in both the recorded and leaf cases the case
					// is removed from its parent right away.
					if (!selectedCase.getChildrenCases().isEmpty()) {
						// only groups/compare cases
						if (selectedCase.getType() == ETTuningCaseType.SIMPLE)
							groupsToDelete.add(selectedCase);
						else
							deletedGroups.add(selectedCase);
					}
					// delete case; deferred groups are removed after confirmation
					if (!groupsToDelete.contains(selectedCase))
						selectedCase.getParent().getChildrenCases().remove(selectedCase);
				}
			}
			// need to delete groups last to have the first child in its place
			for (ETTuningCase caseToDel : groupsToDelete) {
				// Walks up the ancestors; if one of them was already deleted, this group went with
				// it and needs no prompt.
				boolean alreadyDeleted = false;
				ETTuningCase curCase = caseToDel.getParent();
				while (curCase != null) {
					if (deletedGroups.contains(curCase)) {
						alreadyDeleted = true;
						break;
					}
					curCase = curCase.getParent();
				}
				if (alreadyDeleted)
					continue;

				// If all of the group's children were selected and removed in the first pass, the
				// group is deleted without asking.
				if (!caseToDel.getChildrenCases().isEmpty()) {
					MessageBox confirmation = new MessageBox(ETWorkbenchUtil.getActiveWorkbenchShell(),
							SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					confirmation.setMessage(MessageFormat.format(ETMessages.DeleteSelectedCasesAction_0,
							caseToDel.getName()));
					confirmation.setText(ETMessages.DeleteSelectedCasesAction_1);
					// YES falls through and deletes the group together with its children.
					int selection = confirmation.open();
					if (selection == SWT.CANCEL)
						continue;
					else if (selection == SWT.NO) {
						// promote first child as parent of other children
						promoteFirstChild(caseToDel);
					}
				}

				// The group is removed from its parent in the model and from the viewer.
				caseToDel.getParent().getChildrenCases().remove(caseToDel);
				getGridViewer().remove(caseToDel);
			}

			// asyncExec runs the cache refresh on the UI thread after the current event finishes.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					getResultsPage().refreshMessagesCache();
				}
			});
			// When the grid is now empty, the focus logic below is skipped because there is no row
			// left to select.
			if (getGridViewer().getGrid().getItemCount() == 0) {
				refresh();
				return;
			}
			if (minimumIndex == getGridViewer().getGrid().getItemCount() - selectionSize) {
				minimumIndex = getGridViewer().getGrid().getItemCount() - selectionSize;
			}
			// When the deleted rows were at the end, this steps back to the new last row; with 10
			// rows and row 9 deleted, the count becomes 9 and the index becomes 8.
			if (minimumIndex == getGridViewer().getGrid().getItemCount())
				minimumIndex--;
			// A row is selected only while the index is still inside the grid; otherwise only the
			// refresh below happens.
			if (minimumIndex < getGridViewer().getGrid().getItemCount()) {
				GridItem it = getGridViewer().getGrid().getItem(minimumIndex);
				// Rows without a case, such as placeholders, are replaced by their parent row
				// until a row with a case is found.
				while (it.getData() == null) {
					it = it.getParentItem();
					minimumIndex = getGridViewer().getGrid().indexOf(it);
				}
				getGridViewer().getGrid().setFocusItem(it);
				getGridViewer().getGrid().select(getGridViewer().getGrid().indexOf(it));
			}
			refresh();
		}
	}

	/**
	 * The first child, in list order, takes over the deleted group's parent and its selected flag,
	 * and every other child is reparented under it.
	 */
	private void promoteFirstChild(ETTuningCase caseToDel) {
		ETTuningCase newRoot = null;
		// make a copy before iteration since promotion changes parent
		for (ETTuningCase child : new ArrayList<ETTuningCase>(caseToDel.getChildrenCases())) {
			if (newRoot == null) {
				newRoot = child;
				newRoot.setParent(caseToDel.getParent());
				newRoot.setSelected(caseToDel.isSelected());
			} else {
				child.setParent(newRoot);
			}
		}
	}

	/**
	 * Wraps the case in a one-element collection and hands it to the manager on a new thread; the
	 * method returns before the removal completes.
	 */
	private void deleteOriginalCase(ETTuningCase selectedCase) {
		final ETTuningJobManager manager = getTuningJobEditor().getTuningJobManager();
		final Collection<ETTuningCase> casesToRemove = new ArrayList<ETTuningCase>();
		casesToRemove.add(selectedCase);
		Runnable removeRunnable = new Runnable() {
			@Override
			public void run() {
				manager.removeTuningCases(casesToRemove);
			}
		};
		new Thread(removeRunnable).start();

	}

}
