/*
 * Orders plan guide rows by the grid's current sort column and direction. The enabled and drop
 * columns compare flags on the plan guide, and every other column compares the text its label
 * provider shows.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.planguides;

import com.lanronia.sqltuner.core.model.ETPlanGuide;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;

/**
 * This class is responsible for sorting the columns in the Plan guides viewer .
 */
public class PlanGuidesViewerSorter extends ViewerSorter {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.
     * viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        // The cast assumes this sorter is only attached to an ETPlanGuidesGridViewer.
        final ETPlanGuidesGridViewer gridViewer = ((ETPlanGuidesGridViewer) viewer);
        final GridColumn sortColumn = gridViewer.getSortColumn();
        final int sortStyle = sortColumn.getSort();
        int val = 0;

        // With no sort direction the result stays 0, so every pair ties.
        if (sortStyle != SWT.NONE) {

            // find the index of the clicked column
            final int sortColumnIndex = sortColumn.getParent().indexOf(sortColumn);
            // The column's position in the grid picks the property, so column order must match the
            // enum.
            ETPlanGuidesPropertyEnum property = 
            		ETPlanGuidesPropertyEnum.getEnum(sortColumnIndex);
            if (property.equals(ETPlanGuidesPropertyEnum.ENABLED)) {
                Boolean v1 = ((ETPlanGuide) e1).isDisabled();
                Boolean v2 = ((ETPlanGuide) e2).isDisabled();
                // Boolean order puts false first, so SWT.DOWN lists enabled guides (disabled
                // false) before disabled ones.
                return (sortStyle == SWT.DOWN) ? v1.compareTo(v2) : v2.compareTo(v1);
            }  
            if (property.equals(ETPlanGuidesPropertyEnum.DROP)){
            	Boolean v1 = ((ETPlanGuide) e1).isDropped();
                Boolean v2 = ((ETPlanGuide) e2).isDropped();
                return (sortStyle == SWT.DOWN) ? v1.compareTo(v2) : v2.compareTo(v1);
            }

            String v1 = gridViewer.getLabelProvider(sortColumnIndex).getText(e1);
            String v2 = gridViewer.getLabelProvider(sortColumnIndex).getText(e2);

            // A null label on either side makes the pair tie instead of throwing.
            if (v1 == null || v2 == null) {
                val = 0;
            } else {
                // Case-sensitive text order, reversed for SWT.UP.
                val = (sortStyle == SWT.DOWN) ? v1.compareTo(v2) : v2.compareTo(v1);
            }
        }

        return val;
    }
}
