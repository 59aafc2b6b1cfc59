/*
 * Loads the plan guides matching a tuning case's statement and stores them on the case, replacing
 * what it held before. runWithConnection passes the job manager, the case and the editor's results
 * page to PlanGuidesManager, with the results page acting as messager. It then fetches guides for
 * the case's statement text, passing the progress monitor along.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.planguides.PlanGuidesManager;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IMessager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PopulatePlanGuidesAction extends TuningJobDBAction {
	
	private IProgressMonitor monitor;
	private ETTuningCase tuningCase;
	private ETTuningJobManager tuningManager;
	private List<ETPlanGuide> planGuidesList;

	public PopulatePlanGuidesAction(ETTuningJobEditor tuningJobEditor, ETTuningCase tuningCase,
			IProgressMonitor monitor) {
		super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
		this.tuningManager = tuningJobEditor.getTuningJobManager();
		this.tuningCase = tuningCase;
		this.monitor = monitor;
	}

	@Override
	protected void runWithConnection() {
		IMessager messager = (ETTuningJobEditorResultsPage) getTuningJobEditor()
			    .findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage");
		PlanGuidesManager planManager = new PlanGuidesManager(tuningManager, tuningCase, messager);	    
	    // Unlike the outline action, the statement is passed exactly as stored, without removing
	    // bind variable values.
	    planGuidesList = planManager.getPlanGuidesForStatement(tuningCase.getStatement(), monitor);
	    tuningCase.getPlanGuides().clear();
	    tuningCase.getPlanGuides().addAll(planGuidesList);
	}

	/**
	 * Null until runWithConnection has assigned it.
	 */
	public List<ETPlanGuide> getPlanGuidesList(){
		return planGuidesList;
	}

}
