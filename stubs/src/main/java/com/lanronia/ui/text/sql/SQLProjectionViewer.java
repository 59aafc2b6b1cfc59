/* Stand-in for the host platform's com.lanronia.ui.text.sql.SQLProjectionViewer (not available): the SQL
 * text viewer, a JFace ProjectionViewer. */
package com.lanronia.ui.text.sql;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

public class SQLProjectionViewer extends ProjectionViewer {

    public SQLProjectionViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
            boolean showsAnnotationOverview, int styles) {
        super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
    }
}
