/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer (Nebula is not available
 * here), in the form the host product's Nebula fork gives it (getForeGroundColor, getRootItem): a small replacement
 * built on SWT. Paints one cell of the Grid: its check box, image and text, aligned as its column says. The Grid
 * sets bounds, column and selection before each paint. Only the members the plug-in calls.
 */
package org.eclipse.nebula.widgets.grid.internal;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Paints one Grid cell from a GridItem: an optional check box drawn as a filled, outlined square
 * with a two-stroke tick, then the item's image, then its text in the set alignment, each placed
 * after the one before with a 3-pixel margin. The caller sets bounds, column, check, selection,
 * word wrap and alignment before paint reads them. Without word wrap, line breaks collapse to
 * single spaces, and text wider than the space left is cut and ended with three dots.
 */
public class DefaultCellRenderer {

    private static final int MARGIN = 3;

    private Rectangle bounds = new Rectangle(0, 0, 0, 0);
    private int column;
    private boolean check;
    private boolean selected;
    private boolean wordWrap;
    private int alignment = SWT.LEFT;

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Text colour of the item's cell in this column; null leaves the GC's colour. */
    public Color getForeGroundColor(GridItem item) {
        return item.getForeground(column);
    }

    /** The topmost ancestor of item, or null when item is a root. */
    public GridItem getRootItem(GridItem item) {
        GridItem parent = item.getParentItem();
        if (parent == null) {
            return null;
        }
        while (parent.getParentItem() != null) {
            parent = parent.getParentItem();
        }
        return parent;
    }

    /** Paints the cell of value (a GridItem) in getBounds(). */
    public void paint(GC gc, Object value) {
        GridItem item = (GridItem) value;
        Grid grid = item.getParent();
        Display display = grid.getDisplay();
        GridColumn gridColumn = column < grid.getColumnCount() ? grid.getColumn(column) : null;
        Rectangle b = getBounds();
        String text = item.getText(column);
        int x = b.x + MARGIN;

        if (check && item.getCheckable(column)) {
            Rectangle box = Grid.checkBounds(b, gridColumn, text);
            gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            gc.fillRectangle(box);
            gc.setForeground(display.getSystemColor(item.getGrayed(column) ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawRectangle(box.x, box.y, box.width - 1, box.height - 1);
            if (item.getChecked(column)) {
                gc.setLineWidth(2);
                gc.drawPolyline(new int[] { box.x + 3, box.y + 6, box.x + 5, box.y + 9, box.x + 10, box.y + 3 });
                gc.setLineWidth(1);
            }
            x = box.x + box.width + MARGIN;
        }

        Image image = item.getImage(column);
        if (image != null) {
            Rectangle ib = image.getBounds();
            gc.drawImage(image, x, b.y + (b.height - ib.height) / 2);
            x += ib.width + MARGIN;
        }

        if (text == null || text.isEmpty()) {
            return;
        }
        Color fg = selected ? display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : getForeGroundColor(item);
        gc.setForeground(fg != null ? fg : display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        Font font = item.getFont(column);
        if (font != null) {
            gc.setFont(font);
        }
        int available = b.x + b.width - MARGIN - x;
        String shown = wordWrap ? text : text.replaceAll("\\s*[\\r\\n]+\\s*", " ");
        Point size = gc.textExtent(shown, wordWrap ? SWT.DRAW_DELIMITER | SWT.DRAW_TAB : SWT.DRAW_TAB);
        if (!wordWrap && size.x > available) {
            shown = shorten(gc, shown, available);
            size = gc.textExtent(shown);
        }
        int tx = x;
        if (alignment == SWT.RIGHT) {
            tx = Math.max(x, b.x + b.width - MARGIN - size.x);
        } else if (alignment == SWT.CENTER) {
            tx = Math.max(x, x + (available - size.x) / 2);
        }
        int ty = wordWrap && size.y > b.height ? b.y : b.y + (b.height - size.y) / 2;
        gc.drawText(shown, tx, ty, SWT.DRAW_TRANSPARENT | SWT.DRAW_TAB | (wordWrap ? SWT.DRAW_DELIMITER : 0));
    }

    private static String shorten(GC gc, String text, int width) {
        String dots = "...";
        int end = text.length();
        while (end > 0 && gc.textExtent(text.substring(0, end) + dots).x > width) {
            end--;
        }
        return text.substring(0, end) + dots;
    }
}
