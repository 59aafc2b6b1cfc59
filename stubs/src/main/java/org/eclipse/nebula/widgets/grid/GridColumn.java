/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.GridColumn (Nebula is not available here): a small
 * replacement built on SWT. A column of the Grid, kept in a TreeColumn of the grid's tree; it may belong to a column
 * group, carry check boxes (SWT.CHECK), a sort indicator and its own cell renderer. Only the members the plug-in
 * calls.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TypedListener;

public class GridColumn extends Item {

    private final Grid grid;
    private final GridColumnGroup group;
    final TreeColumn treeColumn;
    private DefaultCellRenderer cellRenderer = new DefaultCellRenderer();
    private int width = 10;
    private int sort = SWT.NONE;
    private boolean visible = true;
    private boolean summary = true;
    private boolean detail = true;
    private boolean resizeable = true;
    private boolean wordWrap;
    private boolean checkable = true;

    public GridColumn(Grid parent, int style) {
        this(parent, null, style);
    }

    public GridColumn(GridColumnGroup parent, int style) {
        this(parent.getParent(), parent, style);
    }

    private GridColumn(Grid parent, GridColumnGroup group, int style) {
        super(parent, style);
        this.grid = parent;
        this.group = group;
        treeColumn = new TreeColumn(parent.tree, style & (SWT.LEFT | SWT.RIGHT | SWT.CENTER));
        treeColumn.setData(this);
        treeColumn.addListener(SWT.Selection, e -> {
            Event event = new Event();
            event.item = this;
            notifyListeners(SWT.Selection, event);
        });
        treeColumn.addListener(SWT.Resize, e -> {
            if (!grid.isUpdatingColumns() && isVisible()) {
                width = treeColumn.getWidth();
            }
            grid.redrawGroups();
        });
        treeColumn.addListener(SWT.Move, e -> grid.redrawGroups());
        parent.columns.add(this);
        if (group != null) {
            group.columns.add(this);
        }
        setupRenderer();
        grid.updateColumns();
    }

    @Override
    protected void checkSubclass() {
        // subclassing Item is how the grid's columns are made
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        if (!treeColumn.isDisposed() && !grid.isDisposing()) {
            treeColumn.dispose();
        }
        grid.columns.remove(this);
        if (group != null) {
            group.columns.remove(this);
        }
        super.dispose();
        if (!grid.isDisposing()) {
            grid.redrawGroups();
        }
    }

    private void setupRenderer() {
        cellRenderer.setCheck(isCheck());
        cellRenderer.setAlignment(getAlignment());
        cellRenderer.setWordWrap(wordWrap);
    }

    public Grid getParent() {
        checkWidget();
        return grid;
    }

    public boolean isCheck() {
        return (getStyle() & SWT.CHECK) != 0;
    }

    /** Whether a click may change the check boxes of this column. */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean getCheckable() {
        return checkable;
    }

    /** SWT.LEFT, SWT.RIGHT or SWT.CENTER. */
    public int getAlignment() {
        int style = getStyle();
        if ((style & SWT.CENTER) != 0) {
            return SWT.CENTER;
        }
        return (style & SWT.RIGHT) != 0 ? SWT.RIGHT : SWT.LEFT;
    }

    @Override
    public void setText(String string) {
        super.setText(string);
        treeColumn.setText(string);
    }

    @Override
    public void setImage(Image image) {
        super.setImage(image);
        treeColumn.setImage(image);
    }

    public void setWidth(int width) {
        checkWidget();
        this.width = width;
        grid.updateColumns();
    }

    public int getWidth() {
        checkWidget();
        return width;
    }

    public void setResizeable(boolean resizeable) {
        this.resizeable = resizeable;
        grid.updateColumns();
    }

    public boolean getResizeable() {
        return resizeable;
    }

    public void setVisible(boolean visible) {
        checkWidget();
        this.visible = visible;
        grid.updateColumns();
    }

    /** Shown: visible, and in a group shown in its collapsed (summary) or expanded (detail) state. */
    public boolean isVisible() {
        checkWidget();
        if (!visible) {
            return false;
        }
        return group == null || (group.getExpanded() ? detail : summary);
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
        grid.updateColumns();
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
        grid.updateColumns();
    }

    /** The native tree draws its expanders in the first column. */
    public void setTree(boolean tree) {
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        cellRenderer.setWordWrap(wordWrap);
    }

    /** SWT.UP, SWT.DOWN or SWT.NONE, shown as the tree's sort indicator. */
    public void setSort(int style) {
        checkWidget();
        sort = style;
        if (style == SWT.NONE) {
            if (grid.tree.getSortColumn() == treeColumn) {
                grid.tree.setSortDirection(SWT.NONE);
            }
        } else {
            grid.tree.setSortColumn(treeColumn);
            grid.tree.setSortDirection(style);
        }
    }

    public int getSort() {
        checkWidget();
        return sort;
    }

    public void setCellRenderer(DefaultCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
        setupRenderer();
        grid.tree.redraw();
    }

    public DefaultCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    /** Header clicks: the event's item is this column. */
    public void addSelectionListener(SelectionListener listener) {
        checkWidget();
        addListener(SWT.Selection, new TypedListener(listener));
    }
}
