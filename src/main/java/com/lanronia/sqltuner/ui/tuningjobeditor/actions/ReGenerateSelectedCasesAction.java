/*
 * Regenerates child cases for a chosen set of tuning cases on a background thread.
 * runWithConnection first fills the schema combo box when the tuning job's schema is null or
 * empty. It then starts a thread that clears the children of each case lacking a SEMANTIC,
 * SEMANTIC_TABLE or CACHE_FAIL marker and hands only those cases to the job manager's
 * generateCases. The thread polls every 250 ms until the manager has no tasks in process or the
 * sleep is interrupted. It then marks generation complete on the summary grid viewer.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.BaseGridViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Remove current child cases found in the Tuning Case EList and re-generate
 * child cases for the passed in Tuning Cases
 */
public class ReGenerateSelectedCasesAction extends TuningJobDBAction {
	private final List<ETTuningCase> cases;
	
    public ReGenerateSelectedCasesAction(ETTuningJobEditor tuningJobEditor, List<ETTuningCase> cases) {
        super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
        this.cases = cases;
    }

    @Override
    protected void runWithConnection() {
    	
        if (getResultsPage().getTuningJobManager().getTuningJob().getSchema() == null ||
        		getResultsPage().getTuningJobManager().getTuningJob().getSchema().equals("")) {
        	getResultsPage().populateSchemasInComboBox();
        }
  	    // The grid viewer is captured in a final local on the calling thread so the background
  	    // runnable can reach it.
  	    final BaseGridViewer resultsGridViewer = getGridViewer();
        Runnable target = new Runnable() {
        	@Override
        	public void run() {
        		List<ETTuningCase> list = new ArrayList<ETTuningCase>();
        		for (ETTuningCase tcase : cases) {
        			// Cases carrying any of these markers are skipped, keep their existing
        			// children and are not passed to generateCases.
        			if (!TuningCaseUtils.containsMarkerType(tcase, ETEnumMarkerType.SEMANTIC)
        					&& !TuningCaseUtils.containsMarkerType(tcase, ETEnumMarkerType.SEMANTIC_TABLE)
        					&& !TuningCaseUtils.containsMarkerType(tcase, ETEnumMarkerType.CACHE_FAIL)) {
        				//remove the previous child cases before regenerating
        				tcase.getChildrenCases().clear();
        				list.add(tcase);
        			}
        		}
        		
    			resultsGridViewer.getTuningJobManager().generateCases(list.toArray(new ETTuningCase[0]));
    
    			// Wait for all tasks to finish
    			while (resultsGridViewer.getTuningJobManager().hasTasksInProcess()) {
    				try {
    					Thread.sleep(250);
    				} catch (InterruptedException empty) {
    					break;
    				}
    			}

    			ETTuningJobEditorResultsPage overviewPage = (ETTuningJobEditorResultsPage) getTuningJobEditor()
    					.findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage");
    			overviewPage.getSummaryBaseGridViewer().setGeneratingComplete(true);
        	}
        	
        };
        // runWithConnection returns right after starting the thread, before generation has
        // finished.
        new Thread(target).start();
       
    }

}
