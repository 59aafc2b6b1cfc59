package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Renders the index-name cell: a check box on the rows that can be checked (suggested indexes); the other rows get
 * the box's room left empty, so that all the names line up.
 */
public class IndexNameCellRenderer extends DefaultCellRenderer {

    private static final int GAP = 3;

    @Override
    public void paint(GC gc, Object value) {
        GridItem item = (GridItem) value;
        if (!isCheck() || item.getCheckable(getColumn())) {
            super.paint(gc, value);
            return;
        }
        Rectangle bounds = getBounds();
        int indent = Grid.checkBounds(bounds, null, null).width + GAP;
        setBounds(new Rectangle(bounds.x + indent, bounds.y, Math.max(0, bounds.width - indent), bounds.height));
        try {
            super.paint(gc, value);
        } finally {
            setBounds(bounds);
        }
    }
}
