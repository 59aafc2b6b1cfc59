/* Stand-in for the host platform's com.lanronia.talon.epl.ui.dialogs.ETSaveAsDialog (not available): the
 * workbench's Save As dialog that adds a default file extension to a name typed without one. */
package com.lanronia.talon.epl.ui.dialogs;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class ETSaveAsDialog extends SaveAsDialog
{
    private String defaultExtension;

    public ETSaveAsDialog(Shell parentShell)
    {
        super(parentShell);
    }

    /** @param extension the extension (without dot) given to a name typed without one */
    public void setDefaultResourceExtension(String extension)
    {
        defaultExtension = extension;
    }

    @Override
    public IPath getResult()
    {
        IPath result = super.getResult();
        if (result != null && defaultExtension != null && result.getFileExtension() == null)
        {
            result = result.addFileExtension(defaultExtension);
        }
        return result;
    }
}
