/*
 * Passes the data source profile ID to OverviewColumnLabelProvider unchanged and adds no behavior.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

public class ResultsColumnLabelProvider extends OverviewColumnLabelProvider {
	
	public ResultsColumnLabelProvider(String datasourceProfileID) {
		super(datasourceProfileID);
	}

}
