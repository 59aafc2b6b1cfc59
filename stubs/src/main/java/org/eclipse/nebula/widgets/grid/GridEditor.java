/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.GridEditor (Nebula is not available here): a small
 * replacement built on SWT. Keeps a control (a child of the Grid) over a cell of a GridItem while the tree scrolls,
 * resizes, expands or collapses. Only the members the plug-in calls.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class GridEditor {

    public int horizontalAlignment = SWT.CENTER;
    public int verticalAlignment = SWT.CENTER;
    public boolean grabHorizontal;
    public boolean grabVertical;
    public int minimumWidth;
    public int minimumHeight;

    private final Grid grid;
    private Control editor;
    private GridItem item;
    private int column = -1;
    private final Listener relayout = e -> layout();
    private final Listener laterRelayout = e -> e.display.asyncExec(this::layout);

    public GridEditor(Grid grid) {
        this.grid = grid;
        grid.tree.addListener(SWT.Resize, relayout);
        grid.tree.addListener(SWT.Paint, relayout);
        grid.tree.addListener(SWT.Expand, laterRelayout);
        grid.tree.addListener(SWT.Collapse, laterRelayout);
        for (ScrollBar bar : new ScrollBar[] { grid.tree.getHorizontalBar(), grid.tree.getVerticalBar() }) {
            if (bar != null) {
                bar.addListener(SWT.Selection, relayout);
            }
        }
    }

    public void setEditor(Control editor, GridItem item, int column) {
        this.editor = editor;
        this.item = item;
        this.column = column;
        if (editor != null && !editor.isDisposed()) {
            editor.moveAbove(null);
        }
        layout();
    }

    public Control getEditor() {
        return editor;
    }

    public GridItem getItem() {
        return item;
    }

    public int getColumn() {
        return column;
    }

    /** Places the editor over its cell (hidden while the cell is out of view). */
    public void layout() {
        if (editor == null || editor.isDisposed() || item == null || item.isDisposed() || grid.isDisposed()) {
            return;
        }
        Rectangle cell = item.getBounds(column);
        Rectangle treeArea = grid.tree.getBounds();
        int top = treeArea.y + grid.tree.getHeaderHeight();
        Rectangle bounds;
        if (cell.width <= 0 || cell.height <= 0 || cell.y + cell.height <= top || cell.y >= treeArea.y + treeArea.height) {
            bounds = new Rectangle(0, 0, 0, 0);
        } else {
            Point pref = editor.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            // Unlike Nebula, whose editor takes the larger of cell width and minimumWidth when
            // grabbing and exactly minimumWidth otherwise, this stub grabs the plain cell width
            // and otherwise takes the preferred width clipped to the cell, then raised to
            // minimumWidth; heights follow the same rule.
            int width = grabHorizontal ? cell.width : Math.max(Math.min(pref.x, cell.width), minimumWidth);
            int height = grabVertical ? cell.height : Math.max(Math.min(pref.y, cell.height), minimumHeight);
            int x = cell.x;
            if (horizontalAlignment == SWT.RIGHT) {
                x += cell.width - width;
            } else if (horizontalAlignment != SWT.LEFT) {
                x += (cell.width - width) / 2;
            }
            int y = cell.y;
            if (verticalAlignment == SWT.BOTTOM) {
                y += cell.height - height;
            } else if (verticalAlignment != SWT.TOP) {
                y += (cell.height - height) / 2;
            }
            bounds = new Rectangle(x, y, width, height);
        }
        if (!bounds.equals(editor.getBounds())) {
            editor.setBounds(bounds);
        }
    }

    public void dispose() {
        if (!grid.isDisposed()) {
            grid.tree.removeListener(SWT.Resize, relayout);
            grid.tree.removeListener(SWT.Paint, relayout);
            grid.tree.removeListener(SWT.Expand, laterRelayout);
            grid.tree.removeListener(SWT.Collapse, laterRelayout);
            for (ScrollBar bar : new ScrollBar[] { grid.tree.getHorizontalBar(), grid.tree.getVerticalBar() }) {
                if (bar != null) {
                    bar.removeListener(SWT.Selection, relayout);
                }
            }
        }
        editor = null;
        item = null;
        column = -1;
    }
}
