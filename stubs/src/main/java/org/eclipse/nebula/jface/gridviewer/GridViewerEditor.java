/*
 * Stand-in for Nebula's org.eclipse.nebula.jface.gridviewer.GridViewerEditor (Nebula is not available here): a
 * small replacement built on JFace's ColumnViewerEditor; cell editor controls are placed over their cell by a
 * GridEditor. Only the members the plug-in calls.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.CellEditor.LayoutData;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

public class GridViewerEditor extends ColumnViewerEditor {

    private final GridEditor gridEditor;

    /** The column last clicked in; with the selected row it makes the focus cell keyboard activation edits. */
    private int focusColumn;

    protected GridViewerEditor(ColumnViewer viewer, ColumnViewerEditorActivationStrategy editorActivationStrategy, int feature) {
        super(viewer, editorActivationStrategy, feature);
        gridEditor = new GridEditor((Grid) viewer.getControl());
        viewer.getControl().addListener(SWT.MouseDown, e -> {
            ViewerCell cell = viewer.getCell(new Point(e.x, e.y));
            if (cell != null) {
                focusColumn = cell.getColumnIndex();
            }
        });
    }

    /** The cell of the first selected row in the column last clicked in, or null without a selection. */
    @Override
    public ViewerCell getFocusCell() {
        GridItem[] selection = ((Grid) getViewer().getControl()).getSelection();
        if (selection.length == 0 || focusColumn >= ((Grid) getViewer().getControl()).getColumnCount()) {
            return null;
        }
        return new GridViewerRow(selection[0]).getCell(focusColumn);
    }

    /** Installs in-place cell editing on viewer, started as the strategy says, with the given TABBING_* and other features. */
    public static void create(ColumnViewer viewer, ColumnViewerEditorActivationStrategy editorActivationStrategy, int feature) {
        viewer.setColumnViewerEditor(new GridViewerEditor(viewer, editorActivationStrategy, feature));
    }

    @Override
    protected void setEditor(Control w, Item item, int columnNumber) {
        gridEditor.setEditor(w, (GridItem) item, columnNumber);
    }

    @Override
    protected void setLayoutData(LayoutData layoutData) {
        gridEditor.grabHorizontal = layoutData.grabHorizontal;
        gridEditor.horizontalAlignment = layoutData.horizontalAlignment;
        gridEditor.minimumWidth = layoutData.minimumWidth;
        gridEditor.verticalAlignment = layoutData.verticalAlignment;
        gridEditor.minimumHeight = layoutData.minimumHeight;
    }

    @Override
    protected void updateFocusCell(ViewerCell focusCell, ColumnViewerEditorActivationEvent event) {
        // the grid has no focus-cell highlighting
    }
}
