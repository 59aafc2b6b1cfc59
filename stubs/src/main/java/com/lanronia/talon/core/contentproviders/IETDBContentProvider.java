/*
 * Stand-in for the host platform's com.lanronia.talon.core.contentproviders.IETDBContentProvider (not
 * available): a content provider over a database connection.
 */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.IETContentProvider;

public interface IETDBContentProvider extends IETContentProvider {

    /** Connects; null on success, else the error. */
    Object connect();

    ServerIdentifier getNativeDatasource();

    String[] getCachedCatalogNames(boolean refresh);

    String[] getCachedSchemaNames(boolean refresh);

    String getCurrentCatalog();

    void setCurrentCatalog(String catalog);
}
