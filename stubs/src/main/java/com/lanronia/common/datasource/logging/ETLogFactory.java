/*
 * Stand-in for the host platform's com.lanronia.common.datasource.logging.ETLogFactory (not available): hands
 * out an ETLog for a plug-in and class, backed by commons-logging.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

public final class ETLogFactory {

    private ETLogFactory() {
    }

    public static Log getLog(Plugin plugin, Class<?> clazz) {
        return new ETLog(LogFactory.getLog(clazz), plugin);
    }
}
