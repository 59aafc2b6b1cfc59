/* Stand-in for the host platform's com.lanronia.talon.ui.support.SQLEditorManager (not available): opens new SQL
 * editors on a given text and datasource, and names editor inputs. The SQL editor itself is the stand-in
 * registered as com.lanronia.ui.editors.MultiPageSQLEditor; it finds the datasource of a new editor with
 * getDatasourceID(IEditorInput). */
package com.lanronia.talon.ui.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    /** Datasource ids of the editors opened here, by editor input id. */
    private static final Map<String, String> datasources = new ConcurrentHashMap<String, String>();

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
     * @param dsId the datasource id, or null
     * @param connect unused: the editor connects when it runs a statement
     * @param execute unused: the text is not run on opening
     * @return the editor, or null when it could not be opened (the error is logged)
     */
    public static IEditorPart createNewSQLEditor(IWorkbenchWindow window, String title, String content,
            String tooltip, String dsId, boolean connect, boolean execute)
    {
        IPath path = new Path("untitled").append((++untitledCount) + "_" + title + ".sql"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NonExistingFileEditorInput input = new NonExistingFileEditorInput(path, title, tooltip, content);
        if (dsId != null)
        {
            datasources.put(getEditorInputID(input), dsId);
        }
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

    /** @return the datasource id a new editor was opened with, or null */
    public static String getDatasourceID(IEditorInput input)
    {
        return datasources.get(getEditorInputID(input));
    }
}
