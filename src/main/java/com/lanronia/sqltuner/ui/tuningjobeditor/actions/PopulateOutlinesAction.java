/*
 * Loads the outlines that match a tuning case's statement and stores them on the case.
 * runWithConnection builds an ETOutlineDatabaseManager that reports to the editor's results page.
 * It strips bind variable values from the statement for the connected server and fetches outlines
 * for the resulting text, passing the progress monitor along.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.outlines.manager.ETOutlineDatabaseManager;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IMessager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PopulateOutlinesAction extends TuningJobDBAction  {
	
	private IProgressMonitor monitor;
	private ETTuningCase tuningCase;
	private ETTuningJobManager tuningManager;
	private List<ETOutline> outlinesList;

	public PopulateOutlinesAction(ETTuningJobEditor tuningJobEditor, ETTuningCase tuningCase,
			IProgressMonitor monitor) {
		super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
		this.tuningManager = tuningJobEditor.getTuningJobManager();
		this.tuningCase = tuningCase;
		this.monitor = monitor;
	}

	@Override
	protected void runWithConnection() {
		// The page found by this ID is cast to the results page type, which serves here as the
		// messager for the outline manager.
		IMessager messager = ((ETTuningJobEditorResultsPage) getTuningJobEditor()
			    .findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"));
		ETOutlineDatabaseManager outlineDatabaseOperation = new ETOutlineDatabaseManager(tuningManager, messager, tuningCase);
        ServerIdentifier serverIdentifier = (ServerIdentifier) poolProvider.getDatasource().getData();
        String executableStatement = TuningCaseUtils.removeBindVariablesValues(tuningCase, tuningManager, serverIdentifier);
	    outlinesList = outlineDatabaseOperation.getOutlinesForStatement(executableStatement, monitor);
	    // The case's outline list is cleared and refilled with the returned outlines, so a rerun
	    // replaces earlier ones; the same list also stays available through getOutlinesList.
	    tuningCase.getOutlines().clear();
	    tuningCase.getOutlines().addAll(outlinesList); 
	}
	
	public List<ETOutline> getOutlinesList(){
		return outlinesList;
	}

}
