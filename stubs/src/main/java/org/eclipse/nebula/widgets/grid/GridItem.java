/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.GridItem (Nebula is not available here): a small
 * replacement built on SWT. A row of the Grid, kept in an SWT TreeItem of the grid's tree; check state is kept per
 * column, as Nebula does. Only the members the plug-in calls.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

public class GridItem extends Item {

    private final Grid grid;
    private final GridItem parentItem;
    final TreeItem treeItem;
    final List<GridItem> children = new ArrayList<GridItem>();
    private final Map<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> checkable = new HashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> grayed = new HashMap<Integer, Boolean>();
    private final Map<Integer, Integer> spans = new HashMap<Integer, Integer>();
    private int height = -1;

    public GridItem(Grid parent, int style) {
        this(parent, style, -1);
    }

    public GridItem(Grid parent, int style, int index) {
        super(parent, style);
        grid = parent;
        parentItem = null;
        int i = index < 0 || index > parent.roots.size() ? parent.roots.size() : index;
        treeItem = new TreeItem(parent.tree, SWT.NONE, i);
        parent.roots.add(i, this);
        init();
    }

    public GridItem(GridItem parent, int style) {
        this(parent, style, -1);
    }

    public GridItem(GridItem parent, int style, int index) {
        super(parent.getParent(), style);
        grid = parent.getParent();
        parentItem = parent;
        int i = index < 0 || index > parent.children.size() ? parent.children.size() : index;
        treeItem = new TreeItem(parent.treeItem, SWT.NONE, i);
        parent.children.add(i, this);
        init();
    }

    private void init() {
        treeItem.setData(this);
        grid.itemsChanged();
    }

    @Override
    protected void checkSubclass() {
        // subclassing Item is how the grid's rows are made
    }

    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        for (GridItem child : children.toArray(new GridItem[0])) {
            child.dispose();
        }
        if (!treeItem.isDisposed() && !grid.isDisposing()) {
            treeItem.dispose();
        }
        (parentItem == null ? grid.roots : parentItem.children).remove(this);
        grid.itemsChanged();
        super.dispose();
    }

    /** Empties the texts and images of every column. */
    void clear() {
        for (int i = 0; i < Math.max(1, grid.getColumnCount()); i++) {
            treeItem.setText(i, "");
            treeItem.setImage(i, null);
        }
    }

    public Grid getParent() {
        checkWidget();
        return grid;
    }

    public GridItem getParentItem() {
        checkWidget();
        return parentItem;
    }

    public GridItem[] getItems() {
        checkWidget();
        return children.toArray(new GridItem[0]);
    }

    public int getItemCount() {
        checkWidget();
        return children.size();
    }

    public GridItem getItem(int index) {
        return children.get(index);
    }

    public int indexOf(GridItem item) {
        return children.indexOf(item);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public void setExpanded(boolean expanded) {
        checkWidget();
        treeItem.setExpanded(expanded);
        grid.redrawGroups();
    }

    public boolean isExpanded() {
        checkWidget();
        return treeItem.getExpanded();
    }

    /* ---------- texts, images, colours, fonts ---------- */

    @Override
    public void setText(String string) {
        setText(0, string);
    }

    @Override
    public String getText() {
        return getText(0);
    }

    public void setText(int index, String text) {
        checkWidget();
        // A null text is stored here as an empty string, whereas Nebula rejects it with an SWT
        // null-argument error.
        treeItem.setText(index, text == null ? "" : text);
    }

    public String getText(int index) {
        checkWidget();
        return treeItem.getText(index);
    }

    @Override
    public void setImage(Image image) {
        setImage(0, image);
    }

    @Override
    public Image getImage() {
        return getImage(0);
    }

    public void setImage(int index, Image image) {
        checkWidget();
        treeItem.setImage(index, image);
    }

    public Image getImage(int index) {
        checkWidget();
        return treeItem.getImage(index);
    }

    public void setBackground(Color background) {
        treeItem.setBackground(background);
    }

    public void setBackground(int index, Color background) {
        treeItem.setBackground(index, background);
    }

    public Color getBackground(int index) {
        return treeItem.getBackground(index);
    }

    public void setForeground(Color foreground) {
        treeItem.setForeground(foreground);
        treeItem.getParent().redraw();
    }

    public void setForeground(int index, Color foreground) {
        treeItem.setForeground(index, foreground);
    }

    public Color getForeground(int index) {
        return treeItem.getForeground(index);
    }

    public void setFont(Font font) {
        treeItem.setFont(font);
    }

    public Font getFont() {
        return treeItem.getFont();
    }

    public void setFont(int index, Font font) {
        treeItem.setFont(index, font);
    }

    public Font getFont(int index) {
        return treeItem.getFont(index);
    }

    /* ---------- check boxes (per column) ---------- */

    public boolean getChecked() {
        return getChecked(0);
    }

    public void setChecked(boolean checked) {
        setChecked(0, checked);
    }

    public boolean getChecked(int index) {
        checkWidget();
        return Boolean.TRUE.equals(checked.get(index));
    }

    public void setChecked(int index, boolean value) {
        checkWidget();
        checked.put(index, value);
        redraw();
    }

    public boolean getCheckable(int index) {
        checkWidget();
        return !Boolean.FALSE.equals(checkable.get(index));
    }

    public void setCheckable(int index, boolean value) {
        checkWidget();
        checkable.put(index, value);
        redraw();
    }

    public boolean getGrayed() {
        return getGrayed(0);
    }

    public void setGrayed(boolean value) {
        setGrayed(0, value);
    }

    public boolean getGrayed(int index) {
        return Boolean.TRUE.equals(grayed.get(index));
    }

    public void setGrayed(int index, boolean value) {
        checkWidget();
        grayed.put(index, value);
        redraw();
    }

    private void redraw() {
        Rectangle bounds = treeItem.getBounds();
        if (bounds.height > 0) {
            treeItem.getParent().redraw(0, bounds.y, treeItem.getParent().getClientArea().width, bounds.height, false);
        }
    }

    /* ---------- geometry ---------- */

    /** Row height; -1 for the tree's own height. */
    public void setHeight(int height) {
        checkWidget();
        this.height = height;
        // a changed row makes the tree measure it again
        String text = treeItem.getText(0);
        treeItem.setText(0, text + " ");
        treeItem.setText(0, text);
    }

    public int getHeight() {
        return height;
    }

    /** Lets the cell at index cover the next span columns too (for controls placed over the row). */
    public void setColumnSpan(int index, int span) {
        spans.put(index, span);
    }

    public int getColumnSpan(int index) {
        Integer span = spans.get(index);
        return span == null ? 0 : span;
    }

    /** Bounds of a cell, spanned columns included, in grid coordinates. */
    public Rectangle getBounds(int index) {
        checkWidget();
        Rectangle bounds = treeItem.getBounds(index);
        int last = Math.min(index + getColumnSpan(index), Math.max(1, grid.getColumnCount()) - 1);
        for (int i = index + 1; i <= last; i++) {
            bounds = bounds.union(treeItem.getBounds(i));
        }
        Point location = grid.tree.getLocation();
        bounds.x += location.x;
        bounds.y += location.y;
        return bounds;
    }
}
