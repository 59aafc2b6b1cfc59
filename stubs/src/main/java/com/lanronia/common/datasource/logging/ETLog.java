/*
 * Stand-in for the host platform's com.lanronia.common.datasource.logging.ETLog (not available): a
 * commons-logging Log that can also record an error in the plug-in's Eclipse error log.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class ETLog implements Log {

    private final Log delegate;
    private final Plugin plugin;

    ETLog(Log delegate, Plugin plugin) {
        this.delegate = delegate;
        this.plugin = plugin;
    }

    /** Logs the error; with {@code toErrorLog} it also goes to the plug-in's Eclipse error log. */
    public void error(String message, Throwable t, boolean toErrorLog) {
        delegate.error(message, t);
        if (toErrorLog && plugin != null) {
            String id = plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : "unknown";
            plugin.getLog().log(new Status(IStatus.ERROR, id, message, t));
        }
    }

    public boolean isDebugEnabled() { return delegate.isDebugEnabled(); }
    public boolean isErrorEnabled() { return delegate.isErrorEnabled(); }
    public boolean isFatalEnabled() { return delegate.isFatalEnabled(); }
    public boolean isInfoEnabled() { return delegate.isInfoEnabled(); }
    public boolean isTraceEnabled() { return delegate.isTraceEnabled(); }
    public boolean isWarnEnabled() { return delegate.isWarnEnabled(); }
    public void trace(Object message) { delegate.trace(message); }
    public void trace(Object message, Throwable t) { delegate.trace(message, t); }
    public void debug(Object message) { delegate.debug(message); }
    public void debug(Object message, Throwable t) { delegate.debug(message, t); }
    public void info(Object message) { delegate.info(message); }
    public void info(Object message, Throwable t) { delegate.info(message, t); }
    public void warn(Object message) { delegate.warn(message); }
    public void warn(Object message, Throwable t) { delegate.warn(message, t); }
    public void error(Object message) { delegate.error(message); }
    public void error(Object message, Throwable t) { delegate.error(message, t); }
    public void fatal(Object message) { delegate.fatal(message); }
    public void fatal(Object message, Throwable t) { delegate.fatal(message, t); }
}
