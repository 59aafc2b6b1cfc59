/*
 * Stand-in for the host platform's com.lanronia.talon.core.objectlookup.ETSingleDatasourceDatabaseSearchScope
 * (not available): a search in one datasource.
 */
package com.lanronia.talon.core.objectlookup;

import com.lanronia.common.datasource.core.support.IETDatasource;

public class ETSingleDatasourceDatabaseSearchScope implements IDatabaseSearchScope {

    private final IETDatasource datasource;

    public ETSingleDatasourceDatabaseSearchScope(IETDatasource datasource) {
        this.datasource = datasource;
    }

    public IETDatasource[] enclosingDatasources() {
        return new IETDatasource[] { datasource };
    }
}
