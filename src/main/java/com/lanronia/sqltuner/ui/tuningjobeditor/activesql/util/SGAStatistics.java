package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard.ETTuningActiveSQLGridViewer;
import com.idera.sql.model.ifaces.IStatementContainer;

import java.text.DecimalFormat;
import java.util.EnumMap;

import org.eclipse.swt.graphics.Image;

/**
 * Class for statistics about statement
 * 
 */
public class SGAStatistics {

	private IStatementContainer sql;
	private String schema;
	/**
	 * EnumMap allows null values. getMetricValue returns null both for a metric never set and for
	 * one whose column was missing.
	 */
	private EnumMap<EnumMetrics, String> metricValues = new EnumMap<EnumMetrics, String>(EnumMetrics.class);
	private boolean selected;
	private ETTuningActiveSQLGridViewer grid;

	/**
	 * Constructor
	 * 
	 * @param img
	 * @param sql
	 */
	public SGAStatistics(Image img, IStatementContainer sql) {
		super();
		this.sql = sql;
	}

	public SGAStatistics() {
	}

	/**
	 * Getter for IStatementContainer object
	 * 
	 * @return IStatementContainer object
	 */
	public IStatementContainer getSql() {
		return sql;
	}

	/**
	 * Setter for IStatementContainer object
	 * 
	 * @param sql
	 *            IStatementContainer
	 */
	public void setSql(IStatementContainer sql) {
		this.sql = sql;
	}

	/**
	 * Getting value string by metric type
	 * 
	 * @param metric
	 *            Enum metric type
	 * @return String with metric value
	 */
	public String getMetricValue(EnumMetrics metric) {
		return metricValues.get(metric);
	}

	/**
	 * Set value for metric
	 * 
	 * @param metric
	 *            Enum metric type
	 * @param metricValue
	 *            String value of the metric
	 */
	public void setMetricValue(EnumMetrics metric, String metricValue) {
		metricValues.put(metric, metricValue);
	}

	/**
	 * Getting statement schema
	 * 
	 * @return String
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Setting statement schema
	 * 
	 * @param schema
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Is statistics for statements is selected for analysis or not
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set the selection of the statement
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Set the grid viewer where statistic is
	 * 
	 * @param sgaStatsGridViewer
	 */
	public void setGrid(ETTuningActiveSQLGridViewer sgaStatsGridViewer) {
		grid = sgaStatsGridViewer;
	}

	/**
	 * Get the grid viewer
	 * 
	 * @return the grid
	 */
	public ETTuningActiveSQLGridViewer getGrid() {
		return grid;
	}
	
	/**
	 * Get average execution time (elapsedTime / executions)
	 * @return average execution time
	 */
	public String getAverageExecutionTime() {
		// Average of elapsed time per execution, e.g. ELAPSED_TIME "1500" and EXECUTIONS "4" give
		// "375.00". Null when either metric is missing or not numeric, or when there are zero
		// executions.
		String elapsedTimeStr = getMetricValue(EnumMetrics.ELAPSED_TIME);
		String executionsStr = getMetricValue(EnumMetrics.EXECUTIONS);
		if (elapsedTimeStr == null || executionsStr == null) {
			return null;
		}
		try {
			double elapsedTime = Double.parseDouble(elapsedTimeStr);
			double executions = Double.parseDouble(executionsStr);
			// Rejects both x/0 and 0/0 before dividing.
			if (executions == 0) {
				return null;
			}
			double avg = elapsedTime / executions;
			// parseDouble accepts "NaN", so a NaN input can still reach this point.
			if (Double.isNaN(avg)) {
				return null;
			}
			// The pattern always shows two decimals, rounds half-even and uses the default
			// locale's decimal separator.
			DecimalFormat twoDec = new DecimalFormat("0.00"); 
			return twoDec.format(avg);
		} catch (NumberFormatException e) {
			return null;
		}		
	}

}
