/*
 * Stand-in for Nebula's org.eclipse.nebula.jface.gridviewer.GridViewerRow (Nebula is not available here): a small
 * replacement built on JFace. The ViewerRow of a GridItem, through which ColumnViewer's label providers, cell
 * editors and tooltips reach the grid's cells.
 */
package org.eclipse.nebula.jface.gridviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class GridViewerRow extends ViewerRow {

    private GridItem item;

    GridViewerRow(GridItem item) {
        this.item = item;
    }

    void setItem(GridItem item) {
        this.item = item;
    }

    @Override
    public Rectangle getBounds(int columnIndex) {
        return item.getBounds(columnIndex);
    }

    @Override
    public Rectangle getBounds() {
        Rectangle bounds = item.getBounds(0);
        for (int i = 1; i < getColumnCount(); i++) {
            bounds = bounds.union(item.getBounds(i));
        }
        return bounds;
    }

    @Override
    public Widget getItem() {
        return item;
    }

    @Override
    public int getColumnCount() {
        return item.getParent().getColumnCount();
    }

    @Override
    public Image getImage(int columnIndex) {
        return item.getImage(columnIndex);
    }

    @Override
    public void setImage(int columnIndex, Image image) {
        item.setImage(columnIndex, image);
    }

    @Override
    public String getText(int columnIndex) {
        return item.getText(columnIndex);
    }

    @Override
    public void setText(int columnIndex, String text) {
        item.setText(columnIndex, text);
    }

    @Override
    public Color getBackground(int columnIndex) {
        return item.getBackground(columnIndex);
    }

    @Override
    public void setBackground(int columnIndex, Color color) {
        item.setBackground(columnIndex, color);
    }

    @Override
    public Color getForeground(int columnIndex) {
        return item.getForeground(columnIndex);
    }

    @Override
    public void setForeground(int columnIndex, Color color) {
        item.setForeground(columnIndex, color);
    }

    @Override
    public Font getFont(int columnIndex) {
        return item.getFont(columnIndex);
    }

    @Override
    public void setFont(int columnIndex, Font font) {
        item.setFont(columnIndex, font);
    }

    @Override
    public Control getControl() {
        return item.getParent();
    }

    /** The row shown above or below (sameLevel: a sibling only). */
    @Override
    public ViewerRow getNeighbor(int direction, boolean sameLevel) {
        List<GridItem> shown = new ArrayList<GridItem>();
        if (sameLevel) {
            GridItem parent = item.getParentItem();
            for (GridItem sibling : parent == null ? item.getParent().getRootItems() : parent.getItems()) {
                shown.add(sibling);
            }
        } else {
            collectShown(shown, item.getParent().getRootItems());
        }
        int index = shown.indexOf(item) + (direction == ABOVE ? -1 : 1);
        return index >= 0 && index < shown.size() ? new GridViewerRow(shown.get(index)) : null;
    }

    private static void collectShown(List<GridItem> list, GridItem[] items) {
        for (GridItem gridItem : items) {
            list.add(gridItem);
            if (gridItem.isExpanded()) {
                collectShown(list, gridItem.getItems());
            }
        }
    }

    @Override
    public TreePath getTreePath() {
        List<Object> segments = new ArrayList<Object>();
        for (GridItem current = item; current != null; current = current.getParentItem()) {
            segments.add(0, current.getData());
        }
        return new TreePath(segments.toArray());
    }

    @Override
    public Object clone() {
        return new GridViewerRow(item);
    }

    @Override
    public Object getElement() {
        return item.getData();
    }

    Grid getGrid() {
        return item.getParent();
    }
}
