/*
 * Stand-in for the host platform's com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration (not
 * available): the header colours a grid viewer takes in configure(...). Only the members the plug-in calls.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.swt.graphics.Color;

public class GridViewerConfiguration {

    private Color headerBackgroundColor;
    private Color headerHoverColor;
    private Color headerMouseDownColor;

    public void setHeaderBackgroundColor(Color color) {
        headerBackgroundColor = color;
    }

    public Color getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    /** Kept for the caller; the native header of the replacement grid draws its own hover colour. */
    public void setHeaderHoverColor(Color color) {
        headerHoverColor = color;
    }

    public Color getHeaderHoverColor() {
        return headerHoverColor;
    }

    /** Kept for the caller; the native header of the replacement grid draws its own pressed colour. */
    public void setHeaderMouseDownColor(Color color) {
        headerMouseDownColor = color;
    }

    public Color getHeaderMouseDownColor() {
        return headerMouseDownColor;
    }

    /** Applies the configuration to a grid. */
    void applyTo(org.eclipse.nebula.widgets.grid.Grid grid) {
        if (headerBackgroundColor != null) {
            grid.setHeaderBackground(headerBackgroundColor);
        }
    }
}
