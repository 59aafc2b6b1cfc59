/* Stand-in for the host platform's com.lanronia.powersql.plan.ui.compare.SQLTextMergeViewer (not available):
 * org.eclipse.compare's TextMergeViewer with SQL colouring on both sides. */
package com.lanronia.powersql.plan.ui.compare;

import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

public class SQLTextMergeViewer extends TextMergeViewer {

    /** @param datasourceID the datasource the texts belong to (the colouring is the same for all) */
    public SQLTextMergeViewer(Composite parent, int style, CompareConfiguration configuration, String datasourceID) {
        super(parent, style, configuration);
    }

    @Override
    protected void configureTextViewer(TextViewer textViewer) {
        if (textViewer instanceof SourceViewer) {
            ((SourceViewer) textViewer).configure(new SQLSourceViewerConfiguration());
        }
    }
}
