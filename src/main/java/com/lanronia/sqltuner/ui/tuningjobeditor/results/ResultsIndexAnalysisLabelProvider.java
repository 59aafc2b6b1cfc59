/*
 * Labels the index-analysis column for top-level cases, meaning cases without a parent. Both text
 * and tooltip are chosen from the index optimization state value. Values 1, 2 and 4 each map to a
 * text and a tooltip message. Any other value, or any child case, yields null for both.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;

public class ResultsIndexAnalysisLabelProvider extends
		ResultsColumnLabelProvider {

	public ResultsIndexAnalysisLabelProvider(String datasourceProfileID) {
		super(datasourceProfileID);
	}

	@Override
	public String getToolTipText(Object element) {
		ETTuningCase tuningCase = (ETTuningCase) element;
		if(tuningCase.getParent() == null){
			switch(tuningCase.getIndexOptimizationState().getValue()){
				case 1:
					return ETMessages.ResultsIndexAnalysisLabelProvider_2;
				case 2:
					return ETMessages.ETTuningResultsGridViewer_7;
				case 4:
					return ETMessages.ResultsIndexAnalysisLabelProvider_4;
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		ETTuningCase tuningCase = (ETTuningCase) element;
		if(tuningCase.getParent() == null){
			// Lists the same three values as getToolTipText's switch, so every case that shows
			// text also has a tooltip.
			switch(tuningCase.getIndexOptimizationState().getValue()){
				case 1:
					return ETMessages.ResultsIndexAnalysisLabelProvider_0;
				case 2:
					return ETMessages.ResultsIndexAnalysisLabelProvider_1;
				case 4:
					return ETMessages.ResultsIndexAnalysisLabelProvider_3;
			}
		}
		return null;
	}

}
