/* Stand-in for the host platform's com.lanronia.ui.sqleditor.SQLEditor and its multi-page SQL editor (not
 * available): a plain one-page SQL text editor (a TextEditor with SQL colouring), registered in plugin.xml as
 * "com.lanronia.ui.editors.MultiPageSQLEditor" for *.sql files. It is its own SQL editor page. */
package com.lanronia.ui.sqleditor;

import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.TextEditor;

public class SQLEditor extends TextEditor implements ISQLEditor, IMultiPageSQLEditor {

    /** The id the editor is registered with. */
    public static final String EDITOR_ID = "com.lanronia.ui.editors.MultiPageSQLEditor"; //$NON-NLS-1$

    private boolean disposed;

    public SQLEditor() {
        setSourceViewerConfiguration(new SQLSourceViewerConfiguration());
    }

    /** A file has no connection of its own: it works on the current datasource. */
    public IETContentProvider getContentProvider() {
        return ETConfigurationManager.getEditorContentProvider(getEditorInput() == null ? null : getEditorInput().getToolTipText());
    }

    public IDocument getDocument() {
        return getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput());
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IDocument.class) {
            return adapter.cast(getDocument());
        }
        return super.getAdapter(adapter);
    }

    public String getEditorID() {
        return getEditorSite() == null ? EDITOR_ID : getEditorSite().getId();
    }

    /** A file shows no database object. */
    public Object getObjectID() {
        return null;
    }

    public ISQLEditor getSQLEditor() {
        return this;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** The editor has one page. */
    public void setNewActivePage(int pageIndex) {
    }

    /** @return 0, the editing mode (the editor has no results modes) */
    public int getMode() {
        return 0;
    }

    public void update() {
        firePropertyChange(PROP_DIRTY);
    }

    /** The editor has no results output. */
    public boolean checkAndReconfigureResultsOutput(boolean reconfigureIfNeeded) {
        return false;
    }

    @Override
    public void dispose() {
        disposed = true;
        super.dispose();
    }
}
