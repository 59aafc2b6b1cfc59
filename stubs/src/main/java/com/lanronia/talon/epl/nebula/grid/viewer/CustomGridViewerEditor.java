/*
 * Stand-in for the host platform's com.lanronia.talon.epl.nebula.grid.viewer.CustomGridViewerEditor (not
 * available): the product's GridViewerEditor. Only the members the plug-in calls.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.nebula.jface.gridviewer.GridViewerEditor;

public class CustomGridViewerEditor extends GridViewerEditor {

    protected CustomGridViewerEditor(ColumnViewer viewer, ColumnViewerEditorActivationStrategy strategy, int feature) {
        super(viewer, strategy, feature);
    }

    /** Installs in-place cell editing on viewer. */
    public static void create(ColumnViewer viewer, ColumnViewerEditorActivationStrategy strategy, int feature) {
        viewer.setColumnViewerEditor(new CustomGridViewerEditor(viewer, strategy, feature));
    }
}
