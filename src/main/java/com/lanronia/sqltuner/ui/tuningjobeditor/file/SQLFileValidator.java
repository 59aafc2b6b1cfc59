package com.lanronia.sqltuner.ui.tuningjobeditor.file;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Lets the workspace SQL file dialog close with OK only when every selected element is a
 * <code>.sql</code> file.
 */
public class SQLFileValidator implements ISelectionStatusValidator
{
    private static final IStatus ERROR = new Status(IStatus.ERROR, SQLTunerUIPlugin.PLUGIN_ID, ""); //$NON-NLS-1$
    private static final IStatus OK = new Status(IStatus.OK, SQLTunerUIPlugin.PLUGIN_ID, ""); //$NON-NLS-1$

    public IStatus validate(Object[] selection)
    {
        if (selection == null || selection.length == 0)
        {
            return ERROR;
        }
        for (Object element : selection)
        {
            if (!(element instanceof IFile) || !"sql".equalsIgnoreCase(((IFile) element).getFileExtension())) //$NON-NLS-1$
            {
                return ERROR;
            }
        }
        return OK;
    }
}
