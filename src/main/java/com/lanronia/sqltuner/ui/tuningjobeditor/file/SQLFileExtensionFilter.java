/*
 * Keeps containers and .sql files in a workspace tree and hides every other file.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.file;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows projects, folders and <code>.sql</code> files only.
 */
public class SQLFileExtensionFilter extends ViewerFilter
{
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        // Containers pass so the user can expand them to reach the .sql files nested inside.
        if (element instanceof IContainer)
        {
            return true;
        }
        // The comparison ignores case, so .SQL also passes. A file without an extension gives
        // null, which equalsIgnoreCase rejects.
        return element instanceof IFile && "sql".equalsIgnoreCase(((IFile) element).getFileExtension()); //$NON-NLS-1$
    }
}
