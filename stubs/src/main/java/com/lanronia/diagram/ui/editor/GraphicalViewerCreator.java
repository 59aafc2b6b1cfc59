/* Stand-in for the host platform's com.lanronia.diagram.ui.editor.GraphicalViewerCreator (not available): creates
 * the query diagram of the analysis page. The diagram is a plain stand-in that draws nothing (DiagramViewer). */
package com.lanronia.diagram.ui.editor;

import org.eclipse.swt.widgets.Composite;

public class GraphicalViewerCreator
{
    private DiagramViewer viewer;

    /**
     * @param parent the diagram's parent
     * @param tuningJobManager the tuning job's manager (unused: nothing is drawn)
     */
    public DiagramViewer createGraphicalViewer(Composite parent, Object tuningJobManager)
    {
        viewer = new DiagramViewer(parent);
        return viewer;
    }

    public DiagramViewer getGraphicalViewer()
    {
        return viewer;
    }

    /** Shows a query model (a RootQuery) in the diagram. */
    public void setContents(Object query)
    {
        viewer.setContents(query);
    }
}
