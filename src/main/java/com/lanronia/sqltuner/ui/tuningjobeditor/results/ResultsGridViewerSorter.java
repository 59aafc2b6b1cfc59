package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

/**
 * Until setUserSort is called, cases keep a tree-like order: parents, then chained cases, then
 * children. After that, rows follow the sorted column.
 */
public class ResultsGridViewerSorter extends ViewerSorter {
	private boolean userSort;
	/**
	 * Parses the displayed numeric text, grouping separators included. For example, "1,234.50"
	 * becomes 1234.5.
	 */
	private static final DecimalFormat COST_FORMATTER = new DecimalFormat(
	"###,###,####,###,##0.00##"); //$NON-NLS-1$

	/**
	 * A single-dimension sort conparator associated with the 
	 * results grid viewer which provies the ability, but does not 
	 * reveal the fact that it is sorting simulated a tree for the 
	 * GIU.  It does this by overriding both the compare and category
	 * methods.
	 */
	@Override
	public int category(Object element) {
		// Parents get their own category only in the default order. After a user sort they fall
		// into 2 or 3 by type.
		if(!userSort && (((ETTuningCase) element).getParent() == null))
		{
				return 1; //Parent Case
		}
		else if(((ETTuningCase) element).getType() == ETTuningCaseType.CHAINED_STATEMENT){
			return 2;	// chained cases 
		}
		return 3; //child/chained-child cases
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		ETTuningResultsGridViewer gridViewer = (ETTuningResultsGridViewer) viewer;
		GridColumn sortColumn = gridViewer.getSortColumn();
		ETTuningCase first  = (ETTuningCase) e1;
		ETTuningCase second  = (ETTuningCase) e2;
		if(!userSort) {
			// Chained cases, and children with no column 3 text, are ordered by column 1 text,
			// ignoring case.
			if (category(e1) == 2 || (category(e1) == 3 && gridViewer.getLabelProvider(3).getText((Object) first) == null &&
					gridViewer.getLabelProvider(3).getText((Object) second) == null)) { // compare on the text of column 1
				String name1 = gridViewer.getLabelProvider(1).getText(e1);
				String name2 = gridViewer.getLabelProvider(1).getText(e2);
				if (name1 != null && name2 != null)
					return name1.compareToIgnoreCase(name2);
			}
			if (category(e1) == 3) {
				if(cannotBeCompared(first, second))
					return getDefaultValue(first, second);
				IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
				// The preference picks cost or elapsed time as the primary key. If both cases lack
				// that value, the other metric is used.
				boolean isCostWinnerColumn = store.getBoolean("COST_WINNER_CATEGORY"); //$NON-NLS-1$
				ETTuningCasePropertyEnum property = getSortProperty( isCostWinnerColumn );
				Object value1 = getPropertyValue(e1, gridViewer, property);
				Object value2 = getPropertyValue(e2, gridViewer, property);
				if(value1 == null && value2 == null) { // if sorting on a value that is not populated yet, use the other column for the sorting
					property = getSortProperty( !isCostWinnerColumn );
					value1 = getPropertyValue(e1, gridViewer, property);
					value2 = getPropertyValue(e2, gridViewer, property);
				}
				if (value1 != null && value2 != null) {
					//Compare numbers if the criteria column is numeric, else compare strings.
					if (property.isNumeric()) {
						// A value that fails to parse stays 0.0. If the first parse fails, the
						// second is not attempted either.
						Double cost1 = 0.0;
						Double cost2 = 0.0;
						try {
							cost1 = COST_FORMATTER.parse(value1.toString()).doubleValue();
							cost2 = COST_FORMATTER.parse(value2.toString()).doubleValue();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Integer comparison = cost1.compareTo(cost2);
						// Ties fall back to the other metric, in ascending order.
						if(comparison == 0)  
							comparison = useAnotherPropertyToSort(first, second, SWT.DOWN, property);
						return comparison;
										
					} else {
						Integer comparison = value1.toString().compareTo(value2.toString());
						if(comparison == 0)  
							comparison = useAnotherPropertyToSort(first, second, SWT.DOWN, property);
						return comparison; 
					}
				} else {
					// A case with no value sorts after one that has a value; two without one compare equal.
					if (value1 == null)
						return (value2 == null) ? 0 : Integer.MAX_VALUE;
					else if (value2 == null)
						return Integer.MIN_VALUE;
				}
			}
			return 0;
		}

		int sortStyle = sortColumn.getSort();
		if (sortStyle != SWT.NONE) {
			if (!userSort && ((((ETTuningCase) e1).getParent() == null) && ((ETTuningCase) e2).getParent() == null)) {
				return 0;
			}
				
			// In a mixed pair, the chained case sorts first.
			if (cannotBeCompared(first, second))
				return getDefaultValue ( first, second  );

			int sortColumnIndex = sortColumn.getParent().indexOf(sortColumn);
			ETTuningCasePropertyEnum property = ETTuningCasePropertyEnum.getEnum(sortColumnIndex);
			// Only the property changes here. It selects numeric comparison and the tiebreaker,
			// while the values still come from the sorted column's text.
			if( property.equals(ETTuningCasePropertyEnum.REL_COST)) { // sort with absolute cost value for numeric sorting.
				property = ETTuningCasePropertyEnum.ABS_COST;
			}
			if( property.equals(ETTuningCasePropertyEnum.REL_ELAPSED_TIME)) { // sort with absolute elapsed time value for numeric sorting.
				property = ETTuningCasePropertyEnum.ABS_ELAPSED_TIME;
			}
			Object value1 = gridViewer.getLabelProvider(sortColumnIndex).getText(e1);
			Object value2 = gridViewer.getLabelProvider(sortColumnIndex).getText(e2);
			if (value1 != null && value2 != null) {

				//Compare numbers if the criteria column is numeric, else compare strings.
				if (property.isNumeric()) { 
					Double cost1 = 0.0;
					Double cost2 = 0.0;

					try {
						cost1 = COST_FORMATTER.parse(value1.toString()).doubleValue();
						cost2 = COST_FORMATTER.parse(value2.toString()).doubleValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// SWT.DOWN gives ascending order here.
					Integer comparison = sortStyle == SWT.DOWN ? cost1.compareTo(cost2) : cost2.compareTo(cost1) ;
					if(comparison == 0) { // the values are the same, sort with the additional criteria
						comparison = useAnotherPropertyToSort(first, second, sortStyle, property);						
					} 
					return comparison; 
					
				} else {
					Integer comparison =  sortStyle == SWT.DOWN ? value1.toString().compareToIgnoreCase(value2.toString()) : value2.toString().compareToIgnoreCase(value1.toString()); 
					if(comparison == 0)
						comparison = useAnotherPropertyToSort(first, second, sortStyle, property);						
					return comparison;
				}
			} else {
				if (value1 == null)
					return (value2 == null) ? 0 : Integer.MAX_VALUE;
				else if (value2 == null)
					return Integer.MIN_VALUE;
			}
		}
		return 0;
	}

	private String getPropertyValue(Object e1, ETTuningResultsGridViewer gridViewer,
			ETTuningCasePropertyEnum property) {
		return gridViewer.getLabelProvider(property.getValue()).getText(e1);
	}

	private ETTuningCasePropertyEnum getSortProperty(boolean isCostWinnerColumn) {
		ETTuningCasePropertyEnum property;
		if(isCostWinnerColumn)
			property = ETTuningCasePropertyEnum.ABS_COST;
		else
			property = ETTuningCasePropertyEnum.ABS_ELAPSED_TIME;
		return property;
	}

	/**
	 * Only ties on the absolute cost (broken by elapsed time) and on the absolute elapsed time (broken
	 * by cost) are broken. Any other property returns 0.
	 */
	private int useAnotherPropertyToSort(ETTuningCase first, ETTuningCase second,
			int sortStyle, ETTuningCasePropertyEnum property) {
		Double compareValue1 = 0.0;
		Double compareValue2 = 0.0;
		switch (property.getValue()) {
		case ETTuningCasePropertyEnum.ABS_COST_VALUE: // broken by elapsed time
			String value = new MetricFormat(first).format(ETEnumExecutionMetrics.ELAPSED_TIME);
			compareValue1 =  value != null ? new Double(value) : null;
			value  = new MetricFormat(second).format(ETEnumExecutionMetrics.ELAPSED_TIME);
			compareValue2 =  value != null ? new Double(value) : null;
			if(compareValue1 != null && compareValue2!= null) {
				return sortStyle == SWT.DOWN ? compare(compareValue1, compareValue2) : compare(compareValue2, compareValue1);
			}		
			break;
		case ETTuningCasePropertyEnum.ABS_ELAPSED_TIME_VALUE: // broken by cost
			try {
				// A missing cost counts as 0.0.
				if(first.getCost() != null)
					compareValue1 =  COST_FORMATTER.parse(first.getCost().toString()).doubleValue();
				if(second.getCost() != null)
					compareValue2 =  COST_FORMATTER.parse(second.getCost().toString()).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(compareValue1 != null && compareValue2!= null) {
				return sortStyle == SWT.DOWN ? compare(compareValue1, compareValue2) : compare(compareValue2, compareValue1);
			}		
			break;

		}
		return 0;

	}
	
	private boolean cannotBeCompared(ETTuningCase first, ETTuningCase second){
		// True when exactly one of the two cases is chained.
		return ((first.getType() == ETTuningCaseType.CHAINED_STATEMENT) ^ (second.getType() == ETTuningCaseType.CHAINED_STATEMENT)); 
	}
	private int getDefaultValue(ETTuningCase first, ETTuningCase second) {
		if(first.getType() == ETTuningCaseType.CHAINED_STATEMENT && (second.getType() != ETTuningCaseType.CHAINED_STATEMENT))
			return Integer.MIN_VALUE;
		else
			return Integer.MAX_VALUE;
				
	}

	/**
	 * This is one-way: the sorter never returns to the default order.
	 */
	public void setUserSort(){
		userSort = true;
	}
	
	private  int compare(double d1, double d2) 
	{
		// Values within 1e-9 count as equal, so 1.0 and 1.0000000001 compare as 0.
		if( Math.abs(d1 - d2) < 1e-9 )
			return  0;
		
		if(d1 < d2)
			return -1;
		else if(d1 > d2)
			return 1;
		else
			return 0;
	}


}
