/*
 * Stand-in for the host platform's com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer (not
 * available): the product's GridTableViewer, taking a GridViewerConfiguration and giving each column's label
 * provider. Only the members the plug-in calls.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.widgets.Composite;

public class CustomGridTableViewer extends GridTableViewer {

    public CustomGridTableViewer(Composite parent) {
        super(parent);
    }

    public CustomGridTableViewer(Composite parent, int style) {
        super(parent, style);
    }

    public void configure(GridViewerConfiguration configuration) {
        configuration.applyTo(getGrid());
    }
}
