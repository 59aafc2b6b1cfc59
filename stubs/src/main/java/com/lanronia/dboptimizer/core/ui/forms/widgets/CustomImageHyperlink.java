/* Stand-in for the host platform's com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink (not
 * available): an image hyperlink used as a flat tool button. */
package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class CustomImageHyperlink extends ImageHyperlink
{
    public CustomImageHyperlink(Composite parent, int style)
    {
        super(parent, style);
    }
}
