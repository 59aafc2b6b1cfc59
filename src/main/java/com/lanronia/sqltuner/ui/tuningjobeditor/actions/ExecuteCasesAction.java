/*
 * Gathers the cases to run and hands them to the tuning job manager together with the execution
 * settings. For each root case that is valid for execution, a recursive walk over the grid items
 * adds the selected cases that have a statement. A second walk over the model's children then adds
 * selected cases not yet gathered that pass every viewer filter. The fetch size comes from the
 * plugin preferences, and the iteration count and the same-count and same-order flags come from
 * the results page.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.widgets.grid.GridItem;

/**
 * Action for executing all the visible selected SQL cases from the Original SQL
 * Cases tree.
 * 
 * 
 */
public class ExecuteCasesAction extends TuningJobDBAction {

	/**
	 * Shared by the two helpers below; it is replaced at the start of each run so cases from an
	 * earlier run do not carry over.
	 */
	private List<ETTuningCase> casesToExecute = new ArrayList<ETTuningCase>();

	/**
	 * Constructor that creates a new ExecuteCasesAction object.
	 * 
	 * @param tuningJobEditor
	 *            the Tuning Job Editor on which the action is available
	 */
	public ExecuteCasesAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
	}

	@Override
	protected void runWithConnection() {
		ETTuningJobManager manager = getTuningJobEditor().getTuningJobManager();
		casesToExecute = new ArrayList<ETTuningCase>();
		List<IJobChangeListener> listeners = new ArrayList<IJobChangeListener>();
		// The results page listens for job changes during the execution.
		listeners.add(getResultsPage());
		GridItem[] rootItems = getGridViewer().getGrid().getRootItems();
		for (GridItem rootItem : rootItems) {
			ETTuningCase originalCase = (ETTuningCase) rootItem.getData();
			// A root that fails this check contributes nothing, not even its children.
			if (TuningCaseUtils.isValidForExecution(originalCase)) {
				addVisibleTuningCasesForExecution(rootItem);
				addDeltaTuningCasesForExecution(originalCase);
			}
		}

		IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
		// IPreferenceStore.getInt returns 0 when the key has no value.
		int maximumFetch = store.getInt("CASE_EXECUTION_FETCH_SIZE"); //$NON-NLS-1$
		// The results page is looked up by id for each setting, and the cast requires that page to
		// be an ETTuningJobEditorResultsPage.
		int numberOfExecution = ((ETTuningJobEditorResultsPage) getTuningJobEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")).getNumberOfExecutionIterations(); //$NON-NLS-1$
		boolean sameCountChecked = ((ETTuningJobEditorResultsPage) getTuningJobEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")).isSameCountChecked(); //$NON-NLS-1$
		boolean sameOrderChecked = ((ETTuningJobEditorResultsPage) getTuningJobEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")).isSameOrderChecked(); //$NON-NLS-1$
	
		manager.executeCases(listeners, casesToExecute, maximumFetch, numberOfExecution, sameCountChecked, sameOrderChecked);
	}

	/**
	 * Traverses the visible part of the case tree and adds the tuning cases to
	 * be executed
	 * 
	 * @param gridItem
	 */
	private void addVisibleTuningCasesForExecution(GridItem gridItem) {
		ETTuningCase tuningCase = (ETTuningCase) gridItem.getData();
		// An item without a case is skipped together with all of its child items.
		if (tuningCase != null) {
			if (tuningCase.isSelected() && tuningCase.getStatement() != null)
				casesToExecute.add(tuningCase);
			for (GridItem item : gridItem.getItems()) {
				addVisibleTuningCasesForExecution(item);
			}
		}
	}

	private void addDeltaTuningCasesForExecution(ETTuningCase tuningCase) {
		for (ETTuningCase childCase : tuningCase.getChildrenCases()) {
			// The contains check stops cases already found by the grid walk from being added
			// twice; it is a linear scan of the list.
			if (childCase.isSelected() && !casesToExecute.contains(childCase)) {
				if (childCase.getStatement() != null) {
					boolean passesFilter = true;
					for (ViewerFilter filter : getGridViewer().getFilters()) {
						// Filters are called with a null viewer and a null parent, so only the
						// case itself is judged, and every filter must accept it.
						passesFilter &= filter.select(null, null, childCase);
					}
					if (passesFilter)
						casesToExecute.add(childCase);
				}

			}
			// The walk goes into a child's children even when the child itself was not added, for
			// example because it is unselected.
			if (!childCase.getChildrenCases().isEmpty()) {
				addDeltaTuningCasesForExecution(childCase);
			}
		}
	}
}
