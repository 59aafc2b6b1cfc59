/* Stand-in for the host platform's com.lanronia.dboptimizer.core.ui.forms.widgets.ETControlContribution (not
 * available): a tool bar contribution holding a control. */
package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.jface.action.ControlContribution;

public abstract class ETControlContribution extends ControlContribution
{
    protected ETControlContribution(String id)
    {
        super(id);
    }
}
