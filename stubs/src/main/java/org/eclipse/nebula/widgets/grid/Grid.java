/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.Grid (Nebula is not available here): a small replacement
 * built on SWT. The grid is a Composite holding an owner-drawn SWT Tree (full-row selection) and, above it, a strip
 * that paints the column-group headers. Cells are painted by the columns' cell renderers; check boxes may sit in any
 * column. Events of the tree are passed on to the grid's own listeners in grid coordinates, with GridItems as items.
 * Only the members the plug-in calls.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;

public class Grid extends Composite {

    private static final int[] FORWARDED = { SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick, SWT.MouseMove,
            SWT.MouseHover, SWT.MouseEnter, SWT.MouseExit, SWT.MouseWheel, SWT.DragDetect, SWT.KeyDown, SWT.KeyUp,
            SWT.Selection, SWT.DefaultSelection, SWT.MenuDetect, SWT.Expand, SWT.Collapse, SWT.FocusIn,
            SWT.FocusOut };

    private static final int CHECK_SIZE = 13;

    final Tree tree;
    private final Canvas groupHeader;
    private final int gridStyle;
    final List<GridColumn> columns = new ArrayList<GridColumn>();
    final List<GridColumnGroup> groups = new ArrayList<GridColumnGroup>();
    final List<GridItem> roots = new ArrayList<GridItem>();
    private GridItem[] allItems;
    private final DefaultCellRenderer noColumnRenderer = new DefaultCellRenderer();
    private boolean selectionEnabled = true;
    private boolean updatingColumns;
    private boolean disposing;

    public Grid(Composite parent, int style) {
        super(parent, SWT.NONE);
        gridStyle = style;
        tree = new Tree(this, SWT.FULL_SELECTION | (style & (SWT.SINGLE | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER | SWT.HIDE_SELECTION)));
        groupHeader = new Canvas(this, SWT.DOUBLE_BUFFERED);
        super.setLayout(new Layout() {
            @Override
            protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                Point size = tree.computeSize(wHint, hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - groupHeaderHeight()), flushCache);
                size.y += groupHeaderHeight();
                return size;
            }

            @Override
            protected void layout(Composite composite, boolean flushCache) {
                Rectangle area = getClientArea();
                int h = groupHeaderHeight();
                groupHeader.setBounds(area.x, area.y, area.width, h);
                tree.setBounds(area.x, area.y + h, area.width, Math.max(0, area.height - h));
            }
        });
        tree.addListener(SWT.MeasureItem, e -> {
            GridItem item = toGridItem(e.item);
            if (item != null && item.getHeight() > 0) {
                e.height = item.getHeight();
            }
        });
        tree.addListener(SWT.EraseItem, e -> e.detail &= ~SWT.FOREGROUND);
        tree.addListener(SWT.PaintItem, this::paintCell);
        tree.addListener(SWT.MouseDown, this::toggleCheck);
        for (int type : FORWARDED) {
            tree.addListener(type, this::forward);
        }
        ScrollBar hBar = tree.getHorizontalBar();
        if (hBar != null) {
            hBar.addListener(SWT.Selection, e -> groupHeader.redraw());
        }
        groupHeader.addListener(SWT.Paint, e -> paintGroups(e.gc));
        groupHeader.addListener(SWT.MouseDown, e -> toggleGroup(e.x));
        addListener(SWT.Dispose, e -> {
            disposing = true;
            for (GridItem item : roots.toArray(new GridItem[0])) {
                item.dispose();
            }
            for (GridColumn column : columns.toArray(new GridColumn[0])) {
                column.dispose();
            }
            for (GridColumnGroup group : groups.toArray(new GridColumnGroup[0])) {
                group.dispose();
            }
        });
    }

    @Override
    public int getStyle() {
        return gridStyle;
    }

    @Override
    public void setLayout(Layout layout) {
        // the grid lays out its own tree and group header
    }

    boolean isDisposing() {
        return disposing;
    }

    /* ---------- events ---------- */

    private void forward(Event e) {
        Event copy = new Event();
        copy.display = e.display;
        copy.widget = this;
        copy.type = e.type;
        copy.time = e.time;
        copy.x = e.x;
        copy.y = e.y;
        copy.width = e.width;
        copy.height = e.height;
        copy.button = e.button;
        copy.count = e.count;
        copy.stateMask = e.stateMask;
        copy.character = e.character;
        copy.keyCode = e.keyCode;
        copy.keyLocation = e.keyLocation;
        copy.detail = e.detail;
        copy.doit = e.doit;
        copy.text = e.text;
        copy.index = e.index;
        copy.data = e.data;
        copy.item = toGridItem(e.item);
        if (isMouseEvent(e.type)) {
            Point location = tree.getLocation();
            copy.x += location.x;
            copy.y += location.y;
        }
        notifyListeners(e.type, copy);
        e.doit = copy.doit;
        if (e.type == SWT.MenuDetect) {
            e.x = copy.x;
            e.y = copy.y;
        }
    }

    private static boolean isMouseEvent(int type) {
        switch (type) {
        case SWT.MouseDown: case SWT.MouseUp: case SWT.MouseDoubleClick: case SWT.MouseMove: case SWT.MouseHover:
        case SWT.MouseEnter: case SWT.MouseExit: case SWT.MouseWheel: case SWT.DragDetect:
            return true;
        default:
            return false;
        }
    }

    private int columnAt(TreeItem treeItem, Point treePoint) {
        if (treeItem == null || treePoint == null) {
            return 0;
        }
        for (int i = 0; i < Math.max(1, columns.size()); i++) {
            if (treeItem.getBounds(i).contains(treePoint)) {
                return i;
            }
        }
        return -1;
    }

    /** A left click on a drawn check box toggles it and sends a Selection event with detail CHECK. */
    private void toggleCheck(Event e) {
        if (e.button != 1 || columns.isEmpty()) {
            return;
        }
        Point pt = new Point(e.x, e.y);
        TreeItem treeItem = tree.getItem(pt);
        GridItem item = toGridItem(treeItem);
        if (item == null) {
            return;
        }
        int index = columnAt(treeItem, pt);
        if (index < 0 || !columns.get(index).isCheck() || !columns.get(index).getCheckable()
                || !item.getCheckable(index)) {
            return;
        }
        Rectangle check = checkBounds(treeItem.getBounds(index), columns.get(index), item.getText(index));
        check.x -= 2;
        check.y -= 2;
        check.width += 4;
        check.height += 4;
        if (!check.contains(pt)) {
            return;
        }
        item.setChecked(index, !item.getChecked(index));
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        event.index = index;
        notifyListeners(SWT.Selection, event);
    }

    /** Bounds of the check box of a cell (tree coordinates when the cell is). */
    public static Rectangle checkBounds(Rectangle cell, GridColumn column, String text) {
        int x = cell.x + 3;
        if (column != null && column.getAlignment() == SWT.CENTER && (text == null || text.isEmpty())) {
            x = cell.x + (cell.width - CHECK_SIZE) / 2;
        }
        return new Rectangle(x, cell.y + (cell.height - CHECK_SIZE) / 2, CHECK_SIZE, CHECK_SIZE);
    }

    private void paintCell(Event e) {
        GridItem item = toGridItem(e.item);
        if (item == null) {
            return;
        }
        int index = e.index;
        DefaultCellRenderer renderer = columns.isEmpty() ? noColumnRenderer : columns.get(index).getCellRenderer();
        Rectangle cell = ((TreeItem) e.item).getBounds(index);
        GC gc = e.gc;
        Rectangle clipping = gc.getClipping();
        Color fg = gc.getForeground();
        Color bg = gc.getBackground();
        gc.setClipping(cell.intersection(clipping));
        renderer.setBounds(cell);
        renderer.setColumn(index);
        renderer.setSelected((e.detail & SWT.SELECTED) != 0);
        renderer.paint(gc, item);
        gc.setClipping(clipping);
        gc.setForeground(fg);
        gc.setBackground(bg);
    }

    GridItem toGridItem(Object widget) {
        if (widget instanceof TreeItem && !((TreeItem) widget).isDisposed()) {
            Object data = ((TreeItem) widget).getData();
            return data instanceof GridItem ? (GridItem) data : null;
        }
        return null;
    }

    /* ---------- column groups ---------- */

    private int groupHeaderHeight() {
        if (groups.isEmpty() || !tree.getHeaderVisible()) {
            return 0;
        }
        GC gc = new GC(groupHeader);
        try {
            return gc.getFontMetrics().getHeight() + 8;
        } finally {
            gc.dispose();
        }
    }

    /** x ranges (header coordinates) of each column in display order. */
    private Rectangle[] columnRanges() {
        Rectangle[] ranges = new Rectangle[columns.size()];
        ScrollBar hBar = tree.getHorizontalBar();
        int x = hBar != null ? -hBar.getSelection() : 0;
        for (int index : tree.getColumnOrder()) {
            int w = tree.getColumn(index).getWidth();
            ranges[index] = new Rectangle(x, 0, w, groupHeader.getSize().y);
            x += w;
        }
        return ranges;
    }

    private Rectangle groupBounds(GridColumnGroup group, Rectangle[] ranges) {
        Rectangle bounds = null;
        for (GridColumn column : group.columns) {
            Rectangle r = ranges[columns.indexOf(column)];
            if (r.width > 0) {
                bounds = bounds == null ? new Rectangle(r.x, r.y, r.width, r.height) : bounds.union(r);
            }
        }
        return bounds;
    }

    private void paintGroups(GC gc) {
        Rectangle area = groupHeader.getClientArea();
        gc.setBackground(tree.getHeaderBackground());
        gc.fillRectangle(area);
        Rectangle[] ranges = columnRanges();
        for (GridColumnGroup group : groups) {
            Rectangle bounds = groupBounds(group, ranges);
            if (bounds == null) {
                continue;
            }
            GridHeaderRenderer renderer = group.getHeaderRenderer();
            renderer.setBounds(bounds);
            renderer.paint(gc, group);
            if ((group.getStyle() & SWT.TOGGLE) != 0) {
                String mark = group.getExpanded() ? "\u00ab" : "\u00bb";
                Point size = gc.textExtent(mark);
                gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                gc.drawText(mark, bounds.x + bounds.width - size.x - 4, bounds.y + (bounds.height - size.y) / 2, true);
            }
        }
    }

    private void toggleGroup(int x) {
        Rectangle[] ranges = columnRanges();
        for (GridColumnGroup group : groups) {
            Rectangle bounds = groupBounds(group, ranges);
            if (bounds != null && x >= bounds.x && x < bounds.x + bounds.width && (group.getStyle() & SWT.TOGGLE) != 0) {
                group.setExpanded(!group.getExpanded());
                Event event = new Event();
                event.item = group;
                group.notifyListeners(group.getExpanded() ? SWT.Expand : SWT.Collapse, event);
                return;
            }
        }
    }

    void redrawGroups() {
        if (!groupHeader.isDisposed()) {
            groupHeader.redraw();
        }
    }

    /** Applies widths, visibility (column groups' summary/detail state) and resizability to the tree columns. */
    void updateColumns() {
        updatingColumns = true;
        try {
            for (GridColumn column : columns) {
                TreeColumn treeColumn = column.treeColumn;
                boolean visible = column.isVisible();
                treeColumn.setWidth(visible ? column.getWidth() : 0);
                treeColumn.setResizable(visible && column.getResizeable());
            }
        } finally {
            updatingColumns = false;
        }
        layout(true);
        redrawGroups();
    }

    boolean isUpdatingColumns() {
        return updatingColumns;
    }

    /* ---------- items ---------- */

    void itemsChanged() {
        allItems = null;
    }

    private void collect(List<GridItem> list, List<GridItem> items) {
        for (GridItem item : items) {
            list.add(item);
            collect(list, item.children);
        }
    }

    /** Every item of the grid, children included, in tree order. */
    public GridItem[] getItems() {
        checkWidget();
        if (allItems == null) {
            List<GridItem> list = new ArrayList<GridItem>();
            collect(list, roots);
            allItems = list.toArray(new GridItem[0]);
        }
        return allItems.clone();
    }

    public int getItemCount() {
        return getItems().length;
    }

    public GridItem getItem(int index) {
        GridItem[] items = getItems();
        if (index < 0 || index >= items.length) {
            SWT.error(SWT.ERROR_INVALID_RANGE);
        }
        return items[index];
    }

    /** The item at a point in grid coordinates, or null. */
    public GridItem getItem(Point point) {
        checkWidget();
        Point location = tree.getLocation();
        return toGridItem(tree.getItem(new Point(point.x - location.x, point.y - location.y)));
    }

    public int indexOf(GridItem item) {
        return Arrays.asList(getItems()).indexOf(item);
    }

    public GridItem[] getRootItems() {
        checkWidget();
        return roots.toArray(new GridItem[0]);
    }

    public int getRootItemCount() {
        return roots.size();
    }

    /**
     * Out-of-range start or end throws ArrayIndexOutOfBoundsException in this stub, while Nebula's
     * Grid raises SWT's ERROR_INVALID_RANGE.
     */
    public void remove(int start, int end) {
        GridItem[] items = getItems();
        for (int i = end; i >= start; i--) {
            items[i].dispose();
        }
    }

    /**
     * An index outside the item list throws ArrayIndexOutOfBoundsException in this stub, while
     * Nebula's Grid raises SWT's ERROR_INVALID_RANGE.
     */
    public void remove(int[] indices) {
        GridItem[] items = getItems();
        for (int index : indices) {
            items[index].dispose();
        }
    }

    public void removeAll() {
        checkWidget();
        tree.removeAll();
        for (GridItem item : roots.toArray(new GridItem[0])) {
            item.dispose();
        }
    }

    /** Adds or removes root items at the end until there are count of them. */
    public void setItemCount(int count) {
        while (roots.size() > count) {
            roots.get(roots.size() - 1).dispose();
        }
        while (roots.size() < count) {
            new GridItem(this, SWT.NONE);
        }
    }

    public void clearAll(boolean allChildren) {
        for (GridItem item : allChildren ? getItems() : getRootItems()) {
            item.clear();
        }
    }

    public void clear(int index, boolean allChildren) {
        GridItem item = getItem(index);
        item.clear();
        if (allChildren) {
            for (GridItem child : item.getItems()) {
                child.clear();
            }
        }
    }

    public void showItem(GridItem item) {
        checkWidget();
        tree.showItem(item.treeItem);
    }

    /* ---------- selection ---------- */

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        if (!selectionEnabled) {
            tree.deselectAll();
        }
    }

    public GridItem[] getSelection() {
        checkWidget();
        List<GridItem> selected = new ArrayList<GridItem>();
        for (GridItem item : getItems()) {
            if (isSelected(item)) {
                selected.add(item);
            }
        }
        return selected.toArray(new GridItem[0]);
    }

    public int getSelectionCount() {
        return tree.getSelectionCount();
    }

    public int[] getSelectionIndices() {
        GridItem[] items = getItems();
        List<TreeItem> selected = Arrays.asList(tree.getSelection());
        int[] indices = new int[selected.size()];
        int n = 0;
        for (int i = 0; i < items.length && n < indices.length; i++) {
            if (selected.contains(items[i].treeItem)) {
                indices[n++] = i;
            }
        }
        return Arrays.copyOf(indices, n);
    }

    public boolean isSelected(GridItem item) {
        return Arrays.asList(tree.getSelection()).contains(item.treeItem);
    }

    public void setSelection(GridItem[] items) {
        checkWidget();
        if (!selectionEnabled) {
            return;
        }
        TreeItem[] treeItems = new TreeItem[items.length];
        for (int i = 0; i < items.length; i++) {
            treeItems[i] = items[i].treeItem;
        }
        tree.setSelection(treeItems);
    }

    public void setSelection(int index) {
        setSelection(new int[] { index });
    }

    public void setSelection(int[] indices) {
        tree.deselectAll();
        select(indices);
    }

    public void select(int index) {
        select(new int[] { index });
    }

    public void select(int[] indices) {
        checkWidget();
        if (!selectionEnabled) {
            return;
        }
        GridItem[] items = getItems();
        for (int index : indices) {
            if (index >= 0 && index < items.length) {
                tree.select(items[index].treeItem);
            }
        }
    }

    public void deselectAll() {
        tree.deselectAll();
    }

    public void showSelection() {
        tree.showSelection();
    }

    /** The tree moves its cursor with the selection. */
    public void setFocusItem(GridItem item) {
    }

    /* ---------- columns ---------- */

    public GridColumn[] getColumns() {
        checkWidget();
        return columns.toArray(new GridColumn[0]);
    }

    /**
     * An index outside the columns throws the list's IndexOutOfBoundsException in this stub, while
     * Nebula's Grid raises SWT's ERROR_INVALID_RANGE.
     */
    public GridColumn getColumn(int index) {
        checkWidget();
        return columns.get(index);
    }

    public int getColumnCount() {
        checkWidget();
        return columns.size();
    }

    public int indexOf(GridColumn column) {
        return columns.indexOf(column);
    }

    /* ---------- appearance ---------- */

    public void setHeaderVisible(boolean show) {
        checkWidget();
        tree.setHeaderVisible(show);
        layout(true);
    }

    public void setLinesVisible(boolean show) {
        tree.setLinesVisible(show);
    }

    /** The native tree draws its cell lines in the theme colour. */
    public void setLineColor(Color lineColor) {
    }

    /** Background of the column and column-group headers. */
    public void setHeaderBackground(Color color) {
        tree.setHeaderBackground(color);
        redrawGroups();
    }

    @Override
    public void setMenu(Menu menu) {
        super.setMenu(menu);
        tree.setMenu(menu);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        tree.setToolTipText(text);
    }

    @Override
    public void redraw() {
        super.redraw();
        tree.redraw();
        redrawGroups();
    }

    @Override
    public boolean setFocus() {
        return tree.setFocus();
    }

    @Override
    public boolean isFocusControl() {
        return tree.isFocusControl();
    }

    /** Row selection; check box clicks come with detail SWT.CHECK and the column as index. */
    public void addSelectionListener(SelectionListener listener) {
        checkWidget();
        TypedListener typed = new TypedListener(listener);
        addListener(SWT.Selection, typed);
        addListener(SWT.DefaultSelection, typed);
    }

    public void addTreeListener(TreeListener listener) {
        checkWidget();
        TypedListener typed = new TypedListener(listener);
        addListener(SWT.Expand, typed);
        addListener(SWT.Collapse, typed);
    }

    /** The native tree the grid draws in (for editors that position controls over cells). */
    Tree getTree() {
        return tree;
    }
}
