/* Stand-in for the host platform's com.lanronia.diagram.ui.editor.DiagramLegend (not available): the legend beside
 * the query diagram. The diagram draws nothing, so the legend is an empty composite. */
package com.lanronia.diagram.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public final class DiagramLegend
{
    private DiagramLegend()
    {
    }

    /** @return a new legend in parent, a composite with GridData layout data */
    public static Composite getDiagramLegend(Composite parent)
    {
        Composite legend = new Composite(parent, SWT.NONE);
        legend.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        return legend;
    }
}
