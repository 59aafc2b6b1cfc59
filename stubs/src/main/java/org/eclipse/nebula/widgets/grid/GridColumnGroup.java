/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.GridColumnGroup (Nebula is not available here): a small
 * replacement built on SWT. A header spanning its columns, painted by the Grid above the tree headers with the
 * group's header renderer; with SWT.TOGGLE a click on it switches between the columns' summary and detail sets.
 * Only the members the plug-in calls.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

public class GridColumnGroup extends Item {

    private final Grid grid;
    final List<GridColumn> columns = new ArrayList<GridColumn>();
    private boolean expanded = true;
    private GridHeaderRenderer headerRenderer = new CenteredRenderer();

    public GridColumnGroup(Grid parent, int style) {
        super(parent, style);
        grid = parent;
        parent.groups.add(this);
        parent.layout(true);
    }

    @Override
    protected void checkSubclass() {
        // subclassing Item is how the grid's column groups are made
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        grid.groups.remove(this);
        super.dispose();
    }

    public Grid getParent() {
        checkWidget();
        return grid;
    }

    public GridColumn[] getColumns() {
        checkWidget();
        return columns.toArray(new GridColumn[0]);
    }

    @Override
    public void setText(String string) {
        super.setText(string);
        grid.redrawGroups();
    }

    public void setExpanded(boolean expanded) {
        checkWidget();
        this.expanded = expanded;
        grid.updateColumns();
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setHeaderRenderer(GridHeaderRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
        grid.redrawGroups();
    }

    public GridHeaderRenderer getHeaderRenderer() {
        return headerRenderer;
    }

    /** The default group header: the text centred over the group's columns. */
    private static final class CenteredRenderer extends GridHeaderRenderer {
        @Override
        public void paint(GC gc, Object value) {
            GridColumnGroup group = (GridColumnGroup) value;
            Rectangle b = getBounds();
            gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            gc.drawLine(b.x + b.width - 1, b.y, b.x + b.width - 1, b.y + b.height);
            gc.drawLine(b.x, b.y + b.height - 1, b.x + b.width, b.y + b.height - 1);
            gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            Point size = gc.textExtent(group.getText());
            gc.drawText(group.getText(), b.x + (b.width - size.x) / 2, b.y + (b.height - size.y) / 2, true);
        }
    }
}
