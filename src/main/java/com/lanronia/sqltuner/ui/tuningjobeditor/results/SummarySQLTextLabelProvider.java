/*
 * Shows a root case's display text when it has a statement, and null otherwise; the error and
 * warning background colours come from SummaryColumnLabelProvider.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * The Overview grid
 */
public class SummarySQLTextLabelProvider extends SummaryColumnLabelProvider {

	public SummarySQLTextLabelProvider(String dataSourceId) {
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
