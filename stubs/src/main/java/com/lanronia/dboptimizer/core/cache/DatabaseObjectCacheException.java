/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheException (not
 * available): the object cache could not read the server's catalogue.
 */
package com.lanronia.dboptimizer.core.cache;

public class DatabaseObjectCacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseObjectCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
