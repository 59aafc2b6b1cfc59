/*
 * Stand-in for Nebula's org.eclipse.nebula.jface.gridviewer.GridTableViewer (Nebula is not available here): a
 * small replacement built on JFace's AbstractTableViewer over the Grid's root items. Only the members the plug-in
 * calls.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public class GridTableViewer extends AbstractTableViewer {

    private final Grid grid;
    private GridViewerRow cachedRow;

    public GridTableViewer(Composite parent) {
        this(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    }

    public GridTableViewer(Composite parent, int style) {
        this(new Grid(parent, style));
    }

    public GridTableViewer(Grid grid) {
        this.grid = grid;
        hookControl(grid);
    }

    public Grid getGrid() {
        return grid;
    }

    @Override
    public Control getControl() {
        return grid;
    }

    /** Checks or unchecks column 0 of every row. */
    public void setAllChecked(boolean state) {
        for (GridItem item : grid.getItems()) {
            item.setChecked(state);
        }
    }

    @Override
    protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
        GridItem item = rowIndex >= 0 ? new GridItem(grid, style, rowIndex) : new GridItem(grid, style);
        return getViewerRowFromItem(item);
    }

    @Override
    protected ViewerRow getViewerRowFromItem(Widget item) {
        if (cachedRow == null) {
            cachedRow = new GridViewerRow((GridItem) item);
        } else {
            cachedRow.setItem((GridItem) item);
        }
        return cachedRow;
    }

    @Override
    protected Widget getColumnViewerOwner(int columnIndex) {
        if (columnIndex < 0 || (columnIndex > 0 && columnIndex >= grid.getColumnCount())) {
            return null;
        }
        return grid.getColumnCount() == 0 ? grid : grid.getColumn(columnIndex);
    }

    @Override
    protected int doGetColumnCount() {
        return grid.getColumnCount();
    }

    @Override
    protected Item getItemAt(Point point) {
        return grid.getItem(point);
    }

    @Override
    protected ColumnViewerEditor createViewerEditor() {
        return new GridViewerEditor(this, new ColumnViewerEditorActivationStrategy(this), ColumnViewerEditor.DEFAULT);
    }

    @Override
    protected void doClear(int index) {
        grid.clear(index, false);
    }

    @Override
    protected void doClearAll() {
        grid.clearAll(false);
    }

    @Override
    protected void doSetItemCount(int count) {
        grid.setItemCount(count);
    }

    @Override
    protected void doDeselectAll() {
        grid.deselectAll();
    }

    @Override
    protected Widget doGetColumn(int index) {
        return grid.getColumn(index);
    }

    @Override
    protected Item doGetItem(int index) {
        return grid.getItem(index);
    }

    @Override
    protected int doGetItemCount() {
        return grid.getItemCount();
    }

    @Override
    protected Item[] doGetItems() {
        return grid.getItems();
    }

    @Override
    protected Item[] doGetSelection() {
        return grid.getSelection();
    }

    @Override
    protected int[] doGetSelectionIndices() {
        return grid.getSelectionIndices();
    }

    @Override
    protected int doIndexOf(Item item) {
        return grid.indexOf((GridItem) item);
    }

    @Override
    protected void doRemove(int[] indices) {
        grid.remove(indices);
    }

    @Override
    protected void doRemove(int start, int end) {
        grid.remove(start, end);
    }

    @Override
    protected void doRemoveAll() {
        grid.removeAll();
    }

    @Override
    protected void doResetItem(Item item) {
        GridItem gridItem = (GridItem) item;
        for (int i = 0; i < Math.max(1, grid.getColumnCount()); i++) {
            gridItem.setText(i, "");
            gridItem.setImage(i, null);
        }
    }

    @Override
    protected void doSelect(int[] indices) {
        grid.select(indices);
    }

    @Override
    protected void doSetSelection(Item[] items) {
        GridItem[] gridItems = new GridItem[items.length];
        System.arraycopy(items, 0, gridItems, 0, items.length);
        grid.setSelection(gridItems);
    }

    @Override
    protected void doSetSelection(int[] indices) {
        grid.setSelection(indices);
    }

    @Override
    protected void doShowItem(Item item) {
        grid.showItem((GridItem) item);
    }

    @Override
    protected void doShowSelection() {
        grid.showSelection();
    }
}
