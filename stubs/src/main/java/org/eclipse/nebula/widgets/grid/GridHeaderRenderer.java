/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.grid.GridHeaderRenderer (Nebula is not available here): a small
 * replacement built on SWT. Paints a header (here: a column group's) into the bounds the Grid gives it. Only the
 * members the plug-in calls.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class GridHeaderRenderer {

    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    public void setBounds(Rectangle bounds) {
        this.bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /** Paints value (the header's item) inside getBounds(). */
    public abstract void paint(GC gc, Object value);
}
