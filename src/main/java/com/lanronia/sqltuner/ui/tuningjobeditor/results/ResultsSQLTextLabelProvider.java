/*
 * Fills the results grid's SQL text column with the display text of root cases that have a
 * statement; child cases and cases without a statement get null.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * Label provider for the SQL text column of the Results grid
 */
public class ResultsSQLTextLabelProvider extends ResultsColumnLabelProvider {

	public ResultsSQLTextLabelProvider(String dataSourceId) {
		super(dataSourceId);
	}
	
	@Override
	public String getText(Object element) {
		ETTuningCase tuningCase = (ETTuningCase) element;
		if (null != tuningCase.getStatement()){
			if (tuningCase.getParent() == null)
				return ((ETTuningCase) element).getDisplayText();
		}
		return null;
	}
	
}
