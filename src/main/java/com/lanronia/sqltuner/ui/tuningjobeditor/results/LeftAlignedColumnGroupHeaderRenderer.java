package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Header renderer for a column group: fills the header with the given background and draws the
 * group's text at its left side, with a separator line on the right and the bottom.
 */
public class LeftAlignedColumnGroupHeaderRenderer extends GridHeaderRenderer
{
    private static final int LEFT_MARGIN = 6;

    private Color background;

    public void setBackground(Color background)
    {
        this.background = background;
    }

    @Override
    public void paint(GC gc, Object value)
    {
        GridColumnGroup group = (GridColumnGroup) value;
        Rectangle bounds = getBounds();
        if (background != null && !background.isDisposed())
        {
            gc.setBackground(background);
            gc.fillRectangle(bounds);
        }
        gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
        gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);

        String text = group.getText();
        Point size = gc.textExtent(text);
        gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        gc.drawText(text, bounds.x + LEFT_MARGIN, bounds.y + (bounds.height - size.y) / 2, true);
    }
}
