/*
 * Executes the selected cases plus each ancestor that is not a grouping case, through the tuning
 * job manager. A grouping case is a SIMPLE case that has a parent, so every root ancestor is
 * included. The fetch size is read from the plugin preferences, and the iteration count and the
 * same-count and same-order flags are read from the results page, as in ExecuteCasesAction.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Action for executing only the selected cases (and their parents) from the
 * Original SQL Cases tree.
 * 
 * 
 */
public class ExecuteSelectedCasesAction extends TuningJobDBAction {

	/**
	 * Constructor that creates a new ExecuteSelectedCasesAction object.
	 * 
	 * @param tuningJobEditor
	 *            the Tuning Job Editor on which the action is available
	 */
	public ExecuteSelectedCasesAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
	}

	@Override
	protected void runWithConnection() {
		ETTuningJobManager manager = getTuningJobEditor().getTuningJobManager();
		List<IJobChangeListener> listeners = new ArrayList<IJobChangeListener>();
		listeners.add(getResultsPage());
		// Starts with the selected cases in selection order; the needed ancestors are appended
		// after them.
		List<ETTuningCase> casesToExecute = new ArrayList<ETTuningCase>(getSelection());
		// also add parents that are not grouping cases
		for (Object selCase : getSelection()) {
			ETTuningCase parentCase = ((ETTuningCase) selCase).getParent();
			while (parentCase != null) {
				// Selecting two children of root R adds R only once; a grouping ancestor is
				// skipped but its own ancestors are still visited.
				if (!isGroupingCase(parentCase) && !casesToExecute.contains(parentCase))
					casesToExecute.add(parentCase);
				parentCase = parentCase.getParent();
			}
		}

		IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
		int maximumFetch = store.getInt("CASE_EXECUTION_FETCH_SIZE"); //$NON-NLS-1$
		int numberOfExecution = ((ETTuningJobEditorResultsPage) getTuningJobEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")).getNumberOfExecutionIterations(); //$NON-NLS-1$
		boolean sameCountChecked = ((ETTuningJobEditorResultsPage) getTuningJobEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")).isSameCountChecked(); //$NON-NLS-1$
		boolean sameOrderChecked = ((ETTuningJobEditorResultsPage) getTuningJobEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")).isSameOrderChecked(); //$NON-NLS-1$
	
		manager.executeCases(listeners, casesToExecute, maximumFetch, numberOfExecution, sameCountChecked, sameOrderChecked);
	}

	/**
	 * For a chain of simple cases R, then G, then a selected C, G is a grouping case and is
	 * skipped, while root R is added because it has no parent.
	 */
	private static boolean isGroupingCase(ETTuningCase tunningCase) {
		if (tunningCase.getType() == ETTuningCaseType.SIMPLE && tunningCase.getParent() != null)
			return true;
		else
			return false;
	}
}
