/*
 * Stand-in implementation of the host platform's IETDBContentProvider (not available): holds one JDBC
 * connection to its datasource and reads catalogs and schemas from the server's DatabaseMetaData.
 */
package com.lanronia.talon.core.contentproviders;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.IETModelChangeListener;

public class ETDBContentProvider implements IETDBContentProvider {

    private static final Log LOG = LogFactory.getLog(ETDBContentProvider.class);

    private final ETDatasource datasource;
    private final List<IETModelChangeListener> listeners = new CopyOnWriteArrayList<IETModelChangeListener>();
    private volatile Connection connection;
    private volatile boolean connecting;
    private String[] catalogNames;
    private String[] schemaNames;

    public ETDBContentProvider(ETDatasource datasource) {
        this.datasource = datasource;
    }

    public IETDatasource getDatasource() {
        return datasource;
    }

    public ServerIdentifier getNativeDatasource() {
        return (ServerIdentifier) datasource.getData();
    }

    public boolean isConnected() {
        return connection != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public synchronized Object connect() {
        if (connection != null) {
            return null;
        }
        connecting = true;
        try {
            Connection c = getNativeDatasource().openConnection();
            datasource.setConnectionCatalog(c.getCatalog());
            // names cached while disconnected (none) are read again
            catalogNames = null;
            schemaNames = null;
            connection = c;
        } catch (SQLException e) {
            LOG.error("Cannot connect to " + datasource.getAlias(), e);
            return e;
        } finally {
            connecting = false;
        }
        fire(ETDBContentProviderEvent.CONNECTED);
        return null;
    }

    public synchronized String[] getCachedCatalogNames(boolean refresh) {
        if (catalogNames == null || refresh) {
            catalogNames = readNames(true);
        }
        return catalogNames;
    }

    public synchronized String[] getCachedSchemaNames(boolean refresh) {
        if (schemaNames == null || refresh) {
            schemaNames = readNames(false);
        }
        return schemaNames;
    }

    /** The chosen catalog, else the one the connection opened in. */
    public String getCurrentCatalog() {
        return datasource.getGoodCatalog();
    }

    public void setCurrentCatalog(String catalog) {
        datasource.setCatalog(catalog);
        schemaNames = null;
    }

    public void addModelChangeListener(IETModelChangeListener listener) {
        listeners.add(listener);
    }

    public void removeModelChangeListener(IETModelChangeListener listener) {
        listeners.remove(listener);
    }

    private String[] readNames(boolean catalogs) {
        Connection c = connection;
        if (c == null) {
            return new String[0];
        }
        List<String> names = new ArrayList<String>();
        try {
            DatabaseMetaData meta = c.getMetaData();
            ResultSet rs = catalogs ? meta.getCatalogs() : meta.getSchemas();
            try {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            LOG.error("Reading the " + (catalogs ? "catalogs" : "schemas") + " of " + datasource.getAlias(), e);
        }
        return names.toArray(new String[names.size()]);
    }

    private void fire(int type) {
        ETDBContentProviderEvent event = new ETDBContentProviderEvent(type);
        for (IETModelChangeListener listener : listeners) {
            listener.onModelChanged(event);
        }
    }
}
