/* Stand-in for the host platform's com.lanronia.diagram.part.CustomScalableFreeformRootEditPart (not available):
 * the root of the query diagram, here only the holder of its zoom manager. */
package com.lanronia.diagram.part;

public class CustomScalableFreeformRootEditPart
{
    private final CustomZoomManager zoomManager = new CustomZoomManager();

    public CustomZoomManager getZoomManager()
    {
        return zoomManager;
    }
}
