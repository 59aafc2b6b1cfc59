/* Stand-in for the host platform's com.lanronia.talon.core.ETTalonContributorsProvider (not available): names the
 * views the host's parts contribute; here the database explorer's view id. */
package com.lanronia.talon.core;

public final class ETTalonContributorsProvider
{
    /** The database explorer contribution. */
    public static final class DatasourceExplorer
    {
        private static final String VIEW_ID = "com.lanronia.talon.datasource.explorer.ui.views.dbexplorer"; //$NON-NLS-1$

        public String getExplorerViewId()
        {
            return VIEW_ID;
        }
    }

    private static final ETTalonContributorsProvider INSTANCE = new ETTalonContributorsProvider();

    private final DatasourceExplorer datasourceExplorer = new DatasourceExplorer();

    private ETTalonContributorsProvider()
    {
    }

    public static ETTalonContributorsProvider getContributorsProvider()
    {
        return INSTANCE;
    }

    public DatasourceExplorer getDatasourceExporer()
    {
        return datasourceExplorer;
    }
}
