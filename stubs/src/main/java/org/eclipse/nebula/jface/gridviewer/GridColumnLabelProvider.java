/*
 * Stand-in for Nebula's org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider (Nebula is not available
 * here): JFace's ColumnLabelProvider, as Nebula's is for a grid column. Only the members the plug-in calls.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class GridColumnLabelProvider extends ColumnLabelProvider {
}
