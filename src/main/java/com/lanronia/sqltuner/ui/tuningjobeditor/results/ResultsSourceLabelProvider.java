/*
 * Fills the results grid's source column with the case's source name, or null when the case has no
 * source.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * Label provider for the source column of the Results grid
 */
public class ResultsSourceLabelProvider extends ResultsColumnLabelProvider {

	public ResultsSourceLabelProvider(String dataSourceId) {
		super(dataSourceId);
	}
	
	@Override
	public String getText(Object element) {
		ETCaseSource tuningSource = ((ETTuningCase)element).getSource();
		if(tuningSource!=null){
			return tuningSource.getName();
		}
		return null;
	}
	
	@Override
	public String getToolTipText(Object element) {
		ETTuningCase tuningCase = (ETTuningCase)element;
		ETCaseSource tuningSource = tuningCase.getSource();
		if (tuningSource != null) {
			// Only SQL file sources get a tooltip: the file path in portable form, with '/'
			// separators. Every other source type, and a missing source, yields null.
			if (tuningSource.getSourceType().getType() == ETEnumSourceType.SQLFILE) {
				ETSQLFileSourceType sfs = (ETSQLFileSourceType) tuningSource.getSourceType();
				return sfs.getPath().toPortableString();
			}
		}
		return null;
	}
}
