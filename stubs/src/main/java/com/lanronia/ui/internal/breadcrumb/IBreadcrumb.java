/* Stand-in for the host platform's com.lanronia.ui.internal.breadcrumb.IBreadcrumb (not available): a
 * breadcrumb bar shown above an editor. */
package com.lanronia.ui.internal.breadcrumb;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IBreadcrumb {

    Control createContent(Composite parent);

    /** Shows the path of the element, e.g. a datasource node. */
    void setInput(Object element);

    /** @return true while the breadcrumb has the focus */
    boolean isActive();

    /** Gives the breadcrumb the focus. */
    void activate();

    void dispose();
}
