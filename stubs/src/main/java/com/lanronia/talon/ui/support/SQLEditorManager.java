/* Stand-in for the host platform's com.lanronia.talon.ui.support.SQLEditorManager (not available): opens new SQL
 * editors on a given text and datasource, and names editor inputs. The SQL editor itself is the stand-in
 * registered as com.lanronia.ui.editors.MultiPageSQLEditor, which works on the current datasource. */
package com.lanronia.talon.ui.support;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

import com.lanronia.talon.ui.ETTalonUIPlugin;

public final class SQLEditorManager
{
    /** Id of the SQL editor. */
    public static final String SQL_EDITOR_ID = "com.lanronia.ui.editors.MultiPageSQLEditor"; //$NON-NLS-1$

    private static int untitledCount;

    private SQLEditorManager()
    {
    }

    /**
     * Opens a new SQL editor holding content, bound to the datasource dsId.
     *
     * @param window the window to open the editor in
     * @param title the editor's name
     * @param content the SQL text
     * @param tooltip the editor's tool tip
     * @param dsId the datasource id (unused: the SQL editor stand-in works on the current datasource)
     * @param connect unused: the editor connects when it runs a statement
     * @param execute unused: the text is not run on opening
     * @return the editor, or null when it could not be opened (the error is logged)
     */
    public static IEditorPart createNewSQLEditor(IWorkbenchWindow window, String title, String content,
            String tooltip, String dsId, boolean connect, boolean execute)
    {
        IPath path = new Path("untitled").append((++untitledCount) + "_" + title + ".sql"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NonExistingFileEditorInput input = new NonExistingFileEditorInput(path, title, tooltip, content);
        try
        {
            return window.getActivePage().openEditor(input, SQL_EDITOR_ID);
        }
        catch (PartInitException e)
        {
            ETTalonUIPlugin.getDefault().getLog().error(e.getMessage(), e);
            return null;
        }
    }

    /** @return the id of an editor input: the path of its file (workspace path inside the workspace) or its name */
    public static String getEditorInputID(IEditorInput input)
    {
        if (input instanceof IFileEditorInput)
        {
            return ((IFileEditorInput) input).getFile().getFullPath().toString();
        }
        if (input instanceof NonExistingFileEditorInput)
        {
            return ((NonExistingFileEditorInput) input).getFilePath().toString();
        }
        if (input instanceof IURIEditorInput)
        {
            return ((IURIEditorInput) input).getURI().toString();
        }
        return input.getName();
    }
}
