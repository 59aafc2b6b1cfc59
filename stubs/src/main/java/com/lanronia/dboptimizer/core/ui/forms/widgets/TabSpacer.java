/* Stand-in for the host platform's com.lanronia.dboptimizer.core.ui.forms.widgets.TabSpacer (not available): the
 * empty filler after the workflow buttons of a form editor. */
package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TabSpacer extends Composite
{
    public TabSpacer(Composite parent, int style, FormToolkit toolkit)
    {
        super(parent, style);
        toolkit.adapt(this);
    }
}
