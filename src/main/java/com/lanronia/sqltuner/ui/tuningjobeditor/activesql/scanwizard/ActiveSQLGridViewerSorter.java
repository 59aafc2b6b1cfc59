package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

/**
 * Orders rows by the text the grid shows in the current sort column, with the SQL text in column 0
 * as the fallback.
 */
public class ActiveSQLGridViewerSorter extends ViewerSorter
{
	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		ETTuningActiveSQLGridViewer gridViewer = (ETTuningActiveSQLGridViewer) viewer;
		ETTuningActiveSQLLabelProvider activeSQLLabelProvider = (ETTuningActiveSQLLabelProvider) gridViewer.getLabelProvider();
		GridColumn sortColumn = gridViewer.getSortColumn();
		
		if (sortColumn != null)
		{
			int sortColumnIndex = sortColumn.getParent().indexOf(sortColumn);
			int sortStyle = sortColumn.getSort();
			// set the values to be what they will be displayed on the grid viewer
			String value1 = activeSQLLabelProvider.getColumnText(e1, sortColumnIndex);
			String value2 = activeSQLLabelProvider.getColumnText(e2, sortColumnIndex);
			// Apart from the two text columns excluded here, every column's text must parse as a
			// Double, or Double.valueOf throws.
			if ((value1 != null) && (value2 != null))
			{
					if(!sortColumn.getText().equals(ETMessages.ETTuningActiveSQLGridViewer_1)
							&& !sortColumn.getText().equals(ETMessages.ActiveSQLFilterPage2_3)){
					// With SWT.DOWN, rows are ordered ascending by value. Any other sort style
					// orders them descending.
					return sortStyle == SWT.DOWN ? Double.valueOf(value1).compareTo(Double.valueOf(value2)) : Double.valueOf(value2).compareTo(
							Double.valueOf(value1));
				}
				return sortStyle == SWT.DOWN ? value1.toString().compareToIgnoreCase(value2.toString()) : value2.toString().compareToIgnoreCase(
						value1.toString());
			}
			else
			{	
				
				// sort based on SQL text when there is nothing else to sort by
				// since ordering can't be guaranteed by values alone
					
				String sqlText1 = activeSQLLabelProvider.getColumnText(e1, 0);
				String sqlText2 = activeSQLLabelProvider.getColumnText(e2, 0);
				return sqlText1.compareToIgnoreCase(sqlText2);
				
			}
		}
		else // sortColumn == null so just base off of sort text
		{
			String sqlText1 = activeSQLLabelProvider.getColumnText(e1, 0);
			String sqlText2 = activeSQLLabelProvider.getColumnText(e2, 0);
			return sqlText1.compareToIgnoreCase(sqlText2);
		}
	}
}
