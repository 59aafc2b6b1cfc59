package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;
import com.lanronia.ui.icons.FragmentIconUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Supplies the statement text and icon for column 0 and the metric values for the other columns of
 * ETTuningActiveSQLGridViewer.
 */
public class ETTuningActiveSQLLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	private static final int SQL_TEXT_MAX_WIDTH = 100;

	/**
	 * This field holds a list of images registered in this Label Provider (in
	 * this case, by the IconManager). It is kept here in order to unregister
	 * these images (and thus liberate memory) when this Label Provider is
	 * disposed.
	 */
	protected List<Image> images = new ArrayList<Image>();

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		if (columnIndex == 0) {
			Image img = FragmentIconUtil
					.getImageForFragment(((SGAStatistics) element).getSql()
							.getStatement().getType());
			// Every image returned is recorded so that dispose can unregister it.
			images.add(img);
			return img;
		} else {
			return null;
		}

	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		SGAStatistics stat = ((SGAStatistics) element);

		if (columnIndex == 0) {
			return getDisplayedSQLText(stat.getSql().getStatement().getSQL()
					.trim());
		} else {
			// Metric columns are optional, so a column index does not fix the metric. The header
			// text of that column in the row's grid decides it, and an unknown header yields null.
			ETTuningActiveSQLGridViewer grid = stat.getGrid();
			String columnText = grid.getGrid().getColumn(columnIndex).getText();

			// check at what column that is and return the apropriate result
			if (columnText.equals(ETMessages.ActiveSQLFilterPage2_3)) {
				return stat.getMetricValue(EnumMetrics.SQL_ID);
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_7)) {
				return stat.getMetricValue(EnumMetrics.CPU_TIME);
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_4)) {
				return stat.getMetricValue(EnumMetrics.ELAPSED_TIME);
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_3)) {
				return stat.getMetricValue(EnumMetrics.EXECUTIONS);
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_16)) {
				// This value is not read from a single metric; SGAStatistics computes it.
				return stat.getAverageExecutionTime();
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_5)) {
				return stat.getMetricValue(EnumMetrics.LOGICAL_IO);
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_6)) {
				return stat.getMetricValue(EnumMetrics.PHYSICAL_READS);
			} else if (columnText.equals(ETMessages.ActiveSQLFilterPage1_8)) {
				return stat.getMetricValue(EnumMetrics.USER_IO_WAIT_TIME);
			} else {
				return null;
			}
		}
	}

	/**
	 * Short the SQL text to SQL_TEXT_MAX_WIDTH chars and add '...'
	 */
	private String getDisplayedSQLText(String sqlText) {
		// Text of 100 characters or more is cut to its first 100 and gets "..." appended, so 150
		// characters become 103. Shorter text is returned unchanged. The caller has already
		// trimmed the input.
		if (sqlText.length() >= SQL_TEXT_MAX_WIDTH) {
			return sqlText.substring(0, SQL_TEXT_MAX_WIDTH).concat("..."); //$NON-NLS-1$
		} else {
			return sqlText;
		}
	}

	/**
	 * Disposes the images registered in this Label Provider (via the
	 * IconManager).
	 */
	@Override
	public void dispose() {
		ETIconManager.unregisterImages(images);

		super.dispose();
	}

}
