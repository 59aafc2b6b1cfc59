/*
 * Stand-in for the host platform's com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer (not
 * available): the product's GridTreeViewer, taking a GridViewerConfiguration and giving each column's label
 * provider. Only the members the plug-in calls.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.swt.widgets.Composite;

public class CustomGridTreeViewer extends GridTreeViewer {

    public CustomGridTreeViewer(Composite parent) {
        super(parent);
    }

    public CustomGridTreeViewer(Composite parent, int style) {
        super(parent, style);
    }

    public void configure(GridViewerConfiguration configuration) {
        configuration.applyTo(getGrid());
    }

    /** Re-reads every row from the content provider; existing rows, their expansion and editors stay. */
    protected void refreshItemsFromContentProvider() {
        refresh();
    }
}
