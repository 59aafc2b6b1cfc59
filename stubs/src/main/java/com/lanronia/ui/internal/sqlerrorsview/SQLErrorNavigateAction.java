/* Stand-in for the host platform's com.lanronia.ui.internal.sqlerrorsview.SQLErrorNavigateAction (not
 * available): the SQL errors view's action that brings the editor an error belongs to to the front. */
package com.lanronia.ui.internal.sqlerrorsview;

import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

public class SQLErrorNavigateAction extends Action {

    private IMultiPageSQLEditor editor;

    public void setETMultiPageSQLEditor(IMultiPageSQLEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor instanceof IWorkbenchPart) {
            IWorkbenchPart part = (IWorkbenchPart) editor;
            part.getSite().getPage().activate(part);
        }
    }
}
