/*
 * Orders tuning cases in the summary grid by the text shown in the grid's current sort column.
 * Each comparison looks up the sort column, its index and that column's label provider from the
 * viewer, so the viewer must be a SummaryBaseGridViewer with a sort column set. Chained statements
 * are kept apart from other cases, and cells without text go after cells with text.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

/**
 * Comparator for Overview grid
 */
public class SummaryGridViewerSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		
		final SummaryBaseGridViewer 	gridViewer = (SummaryBaseGridViewer)viewer;
		final GridColumn          		sortColumn = gridViewer.getSortColumn();
		final ETTuningCase        		first      = (ETTuningCase)e1;
		final ETTuningCase        		second     = (ETTuningCase)e2;
		final int                 		sortStyle  = sortColumn.getSort();
	
		// Check for the ordering
		if(sortStyle != SWT.NONE) {
			
			// Compare only if first column or tuning case that
			// can be compared - i.e. do not compare chained source with other source.
			if(cannotBeCompared(first, second)){
				// Exactly one of the pair is chained here, and the chained one always comes first
				// whatever the sort direction.
				return getDefaultValue(first, second);
			}else{
				final int columnIndex = sortColumn.getParent().indexOf(sortColumn);
				// Get column text for comparison
				final Object firstGridText = gridViewer.getLabelProvider(columnIndex).getText(e1);
				final Object secondGridText = gridViewer.getLabelProvider(columnIndex).getText(e2);

				if(firstGridText!=null && secondGridText!=null){
					// Right-aligned columns are compared as numbers. With SWT.DOWN, "2.5" comes
					// before "10" numerically, whereas a left-aligned column compares the strings
					// ignoring case and puts "10" first.
					if(sortColumn.getAlignment() == SWT.RIGHT){
						final Float first_f = Float.valueOf(firstGridText.toString());
						final Float second_f = Float.valueOf(secondGridText.toString());
						// SWT.DOWN gives ascending order; any other direction swaps the operands.
						return (sortStyle == SWT.DOWN) ? first_f.compareTo(second_f) : second_f.compareTo(first_f);
					}else{
						return (sortStyle == SWT.DOWN) ? 
							firstGridText.toString().compareToIgnoreCase(secondGridText.toString()) : secondGridText.toString().compareToIgnoreCase(firstGridText.toString());
						}
				}else if(firstGridText==null){
					// A missing text goes after a present one; two missing texts are equal.
					return (secondGridText == null) ? 0 : Integer.MAX_VALUE;
				}else if(secondGridText==null){
					return Integer.MIN_VALUE;
				}
			}
		}
		return 0;
	}

	private boolean cannotBeCompared(ETTuningCase first, ETTuningCase second) {
		// True when exactly one of the two is a chained statement; two chained or two unchained
		// cases are compared by their text.
		return ((first.getType() == ETTuningCaseType.CHAINED_STATEMENT) ^ (second.getType() == ETTuningCaseType.CHAINED_STATEMENT)) ;
	}

	private int getDefaultValue(ETTuningCase first, ETTuningCase second) {
		// if first is chain return < or if second is chain return >
		return ((first.getType() == ETTuningCaseType.CHAINED_STATEMENT)&& !(second.getType() == ETTuningCaseType.CHAINED_STATEMENT)) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
	}
}
