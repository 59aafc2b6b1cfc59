/*
 * Stand-in implementation of the host platform's IETSQLLogManager (not available): statement logging is on when
 * the system property "sqltuner.sqllog" is true; entries go to commons-logging.
 */
package com.lanronia.talon.core.sqllog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ETSQLLogManager implements IETSQLLogManager {

    private static final Log LOG = LogFactory.getLog(ETSQLLogManager.class);

    public boolean isSQLStatementLoggingEnabled() {
        return Boolean.getBoolean("sqltuner.sqllog");
    }

    public void log(int severity, String pluginId, String message, Object data, String datasourceID,
            String observerID, String user) {
        LOG.info("[" + pluginId + "] " + datasourceID + " " + user + " (" + severity + "): " + message);
    }
}
