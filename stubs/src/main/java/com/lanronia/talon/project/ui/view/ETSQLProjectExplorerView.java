/* Stand-in for the host platform's com.lanronia.talon.project.ui.view.ETSQLProjectExplorerView (not available):
 * the SQL project explorer, a view showing the workspace's projects, folders and files in a tree. Registered as
 * com.lanronia.talon.project.ui.view.explorer. */
package com.lanronia.talon.project.ui.view;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

public class ETSQLProjectExplorerView extends ViewPart
{
    public static final String ID = "com.lanronia.talon.project.ui.view.explorer"; //$NON-NLS-1$

    private TreeViewer viewer;

    @Override
    public void createPartControl(Composite parent)
    {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new WorkbenchContentProvider());
        viewer.setLabelProvider(new WorkbenchLabelProvider());
        viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
        getSite().setSelectionProvider(viewer);
    }

    public TreeViewer getViewer()
    {
        return viewer;
    }

    @Override
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }
}
