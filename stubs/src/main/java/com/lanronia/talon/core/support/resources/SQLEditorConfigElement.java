/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.resources.SQLEditorConfigElement (not
 * available): the settings of one SQL editor: the catalog it works in.
 */
package com.lanronia.talon.core.support.resources;

import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

public class SQLEditorConfigElement {

    private String catalog;

    /** The catalog picked, else that of the current datasource, which SQL editors work on. */
    public String getCatalog() {
        IETContentProvider provider = ETConfigurationManager.getCurrentContentProvider();
        return catalog != null || provider == null ? catalog
                : OptimizerUtils.getDefaultCatalog(provider.getDatasource().getUniqueIdentifier());
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
