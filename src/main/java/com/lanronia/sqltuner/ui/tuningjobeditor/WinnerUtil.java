/*
 * Counts the tuning cases that beat the root case of a results grid and computes how much the best
 * of them improves on it. The caller runs calculateValues on a results viewer, then reads
 * getWinnersFound and getPercentImproved, which keep the last computed values. A user preference
 * picks the main metric: cost, or elapsed time. The other metric breaks ties. getLabelText turns a
 * count and a percentage into the summary text.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.nebula.widgets.grid.GridItem;

/**
 * This class calculates the number of winning tuning cases and the percent improved over the root case.
 */
public final class WinnerUtil {

	// Number of winners found.
	private int winnersFound;
	// PercentImproved
	private Float percentImproved;

	public static WinnerUtil getInstance(){
		// Each call returns a new object, so results from one calculateValues run are not shared
		// between callers.
		return new WinnerUtil();
	}

	public void calculateValues(ETTuningResultsGridViewer resultsGridViewer){
		// The first top-level grid item is treated as the root case, so the grid must have at
		// least one item.
		GridItem root = resultsGridViewer.getGrid().getItems()[0];
		// Both results are reset first, so when neither branch below applies they stay at 0
		// winners and 0 percent.
		winnersFound = 0;
		percentImproved = 0f;
		IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
		boolean isCostWinnerCategory = store.getBoolean("COST_WINNER_CATEGORY");

		ETTuningCase rootCase = (ETTuningCase) root.getData();
		Float rootCost = rootCase.getCost();
		Float rootElapsedTime = getElapsedTime(rootCase);

		if(isCostWinnerCategory && rootCase.getCost() != null && !rootCase.getChildrenCases().isEmpty()){
			Float winnerCost = rootCost;
			List<ETTuningCase> childrenCases = TuningCaseUtils.getAllCases(rootCase);
			for (ETTuningCase childCase : childrenCases) {
				Float childCaseCost = childCase.getCost();
				if(childCaseCost != null){
					// A case wins when its cost is lower than the root cost. When the costs are
					// equal, it wins only if its elapsed time is lower and both elapsed times are
					// known. Otherwise compare stays 0 and the case is not counted.
					int compare = childCaseCost.compareTo(rootCost);
					if(compare == 0){
						Float childElapsedTIme = getElapsedTime(childCase);
						if(childElapsedTIme != null && rootElapsedTime != null){
							compare = childElapsedTIme.compareTo(rootElapsedTime);
						}
					}
					if(compare < 0){
						winnersFound++;
						// Only the lowest winning cost feeds the percentage. A winner found by
						// tie-break alone leaves winnerCost at rootCost, so there can be winners
						// with 0 percent improved.
						if(childCaseCost < winnerCost){
							winnerCost = childCaseCost;
						}
					}
				}
			}
			// Example: root cost 200 and best winner 150 gives |200-150|/200*100 = 25.
			percentImproved = (Math.abs(rootCost - winnerCost)/rootCost)*100;

		}else if(!isCostWinnerCategory && !rootCase.getStatistics().isEmpty() && !rootCase.getChildrenCases().isEmpty() && rootElapsedTime != null){
			Float winnerElapsedTime = rootElapsedTime;
			Float childElapsedTIme = null;
			List<ETTuningCase> childrenCases = TuningCaseUtils.getAllCases(rootCase);
			for (ETTuningCase childCase : childrenCases) {
				childElapsedTIme = getElapsedTime(childCase);
				if(childElapsedTIme != null){
					int compare = childElapsedTIme.compareTo(rootElapsedTime);
					if(compare == 0){
						Float childCost = childCase.getCost();
						if(childCost != null && rootCost != null){
							compare = childCost.compareTo(rootCost);
						}
					}
					if(compare < 0){
						winnersFound++;
						if(childElapsedTIme.compareTo(winnerElapsedTime) < 0){
							winnerElapsedTime = childElapsedTIme;
						}
					}
				}
			}
			percentImproved = (Math.abs(rootElapsedTime - winnerElapsedTime)/rootElapsedTime)*100;
		}
		
		// Rounds to two decimals, for example 33.3333 becomes 33.33.
		percentImproved = (float)(Math.round(percentImproved.doubleValue() * 100d)/100d);

	}

	private Float getElapsedTime(ETTuningCase tuningCase){

		// The elapsed-time metric is formatted as text and then parsed back to a Float. A null
		// metric gives null, which the callers treat as unknown.
		String metric = new MetricFormat(tuningCase).format(ETEnumExecutionMetrics.ELAPSED_TIME);
		if(metric != null){
			return new Float(metric);
		}
		return null;
	}


	/**
	 * @return the winnersFound
	 */
	public int getWinnersFound() {
		return winnersFound;
	}

	/**
	 * @return the percentImproved
	 */
	public Float getPercentImproved() {
		return percentImproved;
	}
	
	/**
	 * Uses its arguments rather than the fields, so callers usually pass getWinnersFound() and
	 * getPercentImproved(). Example output: "Winners found:3  Percent improved:25.0%".
	 */
	String getLabelText(int winnersFound,Float percentageImproved){
		return
		new StringBuilder("Winners found:") // $NON-NLS-1$
				.append(winnersFound).append("  Percent improved:") // $NON-NLS-1$
				.append(percentageImproved.toString()).append("%") // $NON-NLS-1$
				.toString();
	}

}
