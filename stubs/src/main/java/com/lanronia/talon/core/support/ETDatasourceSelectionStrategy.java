/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.ETDatasourceSelectionStrategy (not
 * available): picks a datasource when none is given.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

public class ETDatasourceSelectionStrategy {

    /** The first connected datasource with {@code connectedOnly}, else the first one; "" when there is none. */
    public String pickDatasourceID(boolean connectedOnly) {
        for (IETDatasource ds : ETConfigurationManager.getDatasources()) {
            if (!connectedOnly || ETConfigurationManager.getContentProviderforDatasource(ds.getUniqueIdentifier()).isConnected()) {
                return ds.getUniqueIdentifier();
            }
        }
        return "";
    }

    public String pickDatasourceID() {
        return pickDatasourceID(false);
    }
}
