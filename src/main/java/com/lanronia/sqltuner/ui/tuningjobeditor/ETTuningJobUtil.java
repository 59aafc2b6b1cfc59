package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningCaseDeltaChangeEnum;

import java.util.Iterator;
import java.util.List;

/**
 * The Class ETTuningJobUtil.
 */
public final class ETTuningJobUtil {
	
	/** The instance. */
	private static ETTuningJobUtil instance = new ETTuningJobUtil();
	
	/**
	 * Gets the single instance of ETTuningJobUtil.
	 * 
	 * @return single instance of ETTuningJobUtil
	 */
	public static ETTuningJobUtil getInstance() {
		// Eager singleton; the class holds no state.
		return instance;
	}
	
	/**
	 * The Constructor.
	 */
	private ETTuningJobUtil() {

	}
	
	/**
	 * Resets the results summary of the page, refreshes the tuning job and
	 * resets all of its tuning cases, dropping their child cases.
	 * 
	 * @param resultsPage the results page
	 */
	public void reparseAndResetTuningCase(AbstractMessagingFormPage resultsPage) {
		((ETTuningJobEditorResultsPage)resultsPage).setWinnersFoundPercentImproved("Winners found: 0 Percent improved: 0.00 %");
		((ETTuningJobEditorResultsPage)resultsPage).getWinnersFoundPercentImproved().getParent().layout();
		
		// Get the tuning job.
		ETTuningJob tuningJob = resultsPage.getTuningJobManager().getTuningJob();
		
		resultsPage.getTuningJobManager().refreshAll(TuningCaseDeltaChangeEnum.ALL);
		
		List<ETTuningCase> tuningCases = tuningJob.getTuningCases();
		
		// Children are cleared before each reset, so the recursion in resetTuningCase finds
		// nothing below the top-level cases.
		for (int i=0; i < tuningCases.size(); i++){
			tuningCases.get(i).getChildrenCases().clear();
			resetTuningCase(tuningCases.get(i));
		}
		
	}
	
	/**
	 * The Function that recursively resets a tuning case.
	 * 
	 * @param tuningCase the tuning case
	 */
	public void resetTuningCase(ETTuningCase tuningCase) {

		// Markers are cleared only on top-level cases, those without a parent.
		if (tuningCase.getParent() == null ) {
			// Clear all the markers.
			(tuningCase).getMarkers().clear();
		}
		
		//clear the executable statements
		tuningCase.setExecutableStatement(null);

		//Set validity to true so validate can be run
		tuningCase.setValid(true);
		
		//clean the results stats
		tuningCase.unsetExecutionState();
		// Execution state, statistics, cost and query are all cleared so earlier results are not
		// shown again.
		tuningCase.unsetStatistics();
		tuningCase.setCost(null);
		tuningCase.setQuery(null);
	

		// Recursively reset the child cases.
		if(!tuningCase.getChildrenCases().isEmpty()){
		// Recursion depth equals the depth of the case tree.
		for (Iterator<ETTuningCase> iterCase = tuningCase.getChildrenCases().iterator(); iterCase.hasNext();){
			
			resetTuningCase(iterCase.next());
		}
		}
		
	}


}
