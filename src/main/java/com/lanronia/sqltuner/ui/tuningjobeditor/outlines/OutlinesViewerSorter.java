/*
 * Orders outlines by the sort column and direction held in ETOutlinesGridViewer; compare casts the
 * viewer to that type, so this sorter works only with that viewer.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.outlines;

import com.lanronia.sqltuner.core.model.ETOutline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

public class OutlinesViewerSorter extends ViewerSorter{
	
	@Override
	public int compare(final Viewer viewer, final Object e1, final Object e2) {
 		final ETOutlinesGridViewer gridViewer = (ETOutlinesGridViewer)viewer;
 		final GridColumn sortColumn = gridViewer.getSortColumn();
 		final int sort = sortColumn.getSort();
 		// With no direction every pair compares equal, which keeps the content provider's order.
 		if (sort == SWT.NONE) {
 			return 0;
 		}
		int sortColumnIndex = sortColumn.getParent().indexOf(sortColumn);
		
		ETOutlinesPropertyEnum property = ETOutlinesPropertyEnum.getEnum(sortColumnIndex);
		if (property.equals(ETOutlinesPropertyEnum.ENABLED)) {
			ETOutline outline1 = (ETOutline)e1;
			final Boolean s11 = outline1.isEnabled();
			ETOutline outline2 = (ETOutline)e2;
			final Boolean s21 = outline2.isEnabled();
			// Boolean.compareTo puts false before true, so DOWN lists unchecked outlines first and
			// UP lists checked ones first; with DOWN, an enabled e1 against a disabled e2 gives 1
			// and e1 sorts after e2.
			return sort == SWT.DOWN ? s11.compareTo(s21) : s21.compareTo(s11);
		} else if (property.equals(ETOutlinesPropertyEnum.DROP)) {
			ETOutline outline1 = (ETOutline)e1;
			final Boolean s11 = outline1.isDropped();
			ETOutline outline2 = (ETOutline)e2;
			final Boolean s21 = outline2.isDropped();
			return sort == SWT.DOWN ? s11.compareTo(s21) : s21.compareTo(s11);
		} else {
			
		
			// Other columns compare their displayed label text with String.compareTo, which is
			// case-sensitive, so "Zeta" sorts before "alpha".
			final String s1 = gridViewer.getLabelProvider(sortColumnIndex).getText(e1);
			final String s2 = gridViewer.getLabelProvider(sortColumnIndex).getText(e2);
			// A null label on either side makes the pair equal rather than failing.
			if (s1 == null || s2 == null) {
				return 0;
			}

			return sort == SWT.DOWN ? s1.compareTo(s2) : s2.compareTo(s1);
		}
	}	
}
