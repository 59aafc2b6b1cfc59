/* Stand-in for the host platform's com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.IETDBExplorerControl
 * (not available): what the database explorer view adapts to: its selected tree nodes. */
package com.lanronia.talon.datasource.explorer.ui.views.dbexplorer;

import java.util.Collection;

public interface IETDBExplorerControl
{
    /** @return the selected nodes (IETTreeNode) */
    Collection<?> getSelectedNodes();
}
