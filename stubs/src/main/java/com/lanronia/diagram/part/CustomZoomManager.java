/* Stand-in for the host platform's com.lanronia.diagram.part.CustomZoomManager (not available): the zoom of the
 * query diagram. The diagram stand-in draws nothing; this only keeps the zoom and its levels. */
package com.lanronia.diagram.part;

public class CustomZoomManager
{
    private static final double[] LEVELS = {0.25, 0.5, 0.75, 1, 1.5, 2, 4};

    private double zoom = 1;

    private double minZoom = LEVELS[0];

    public void setZoom(double zoom)
    {
        this.zoom = Math.max(minZoom, Math.min(zoom, LEVELS[LEVELS.length - 1]));
    }

    public double getZoom()
    {
        return zoom;
    }

    /** Resets the levels the zoom can take. */
    public void initializeZoomLevels()
    {
        minZoom = LEVELS[0];
    }

    public double getMinZoom()
    {
        return minZoom;
    }
}
