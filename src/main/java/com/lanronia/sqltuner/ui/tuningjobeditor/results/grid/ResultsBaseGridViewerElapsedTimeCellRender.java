package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * This class defines the renderer behavior to the Elapsed Time column. It
 * describes the bar chart with comparative relation of solution quality and
 * solution image identification.
 * 
 */
public class ResultsBaseGridViewerElapsedTimeCellRender extends ResultsBaseGridViewerCostCellRender {

	@Override
	protected Float getPropertyValue(ETTuningCase tuningCase) {
		// Without statistics this returns null, so the superclass foreground is used. The
		// formatted metric must parse as a Float, or the constructor throws NumberFormatException.
		if (tuningCase != null && !tuningCase.getStatistics().isEmpty()) {

			return new Float(new MetricFormat(tuningCase).format(ETEnumExecutionMetrics.ELAPSED_TIME));

		}

		return null;
	}

}
