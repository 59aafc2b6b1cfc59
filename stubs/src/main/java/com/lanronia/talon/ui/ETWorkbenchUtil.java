/* Stand-in for the host platform's com.lanronia.talon.ui.ETWorkbenchUtil (not available): short cuts to the
 * running workbench. */
package com.lanronia.talon.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class ETWorkbenchUtil
{
    private ETWorkbenchUtil()
    {
    }

    /**
     * @return the active workbench window or, when called off the UI thread or while no window is active, the
     *         first window; null without any window
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
        {
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        }
        return window;
    }

    /** @return the shell of the active workbench window, or null */
    public static Shell getActiveWorkbenchShell()
    {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        return window != null ? window.getShell() : null;
    }

    /** @return the workbench's display */
    public static Display getDisplay()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** @return the view with the given id in the active page, or null when it is not open */
    public static IViewPart findView(String viewId)
    {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        IWorkbenchPage page = window != null ? window.getActivePage() : null;
        return page != null ? page.findView(viewId) : null;
    }
}
