/*
 * Stand-in implementation of the host platform's IETDatasource (not available): one datasource read from the
 * datasource settings (see ETConfigurationManager), with its native ServerIdentifier.
 */
package com.lanronia.common.datasource.core.support;

import java.sql.Connection;
import java.sql.SQLException;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;

public class ETDatasource implements IETDatasource {

    private final String id;
    private final String alias;
    private final String url;
    private final ServerIdentifier serverIdentifier;
    private String serverVersion;
    private boolean versionAsked;
    private String catalog;
    private String connectionCatalog;

    public ETDatasource(String id, String alias, String url, String user, String password,
            EnumServerType serverType, String serverVersion) {
        this.id = id;
        this.alias = alias;
        this.url = url;
        this.serverVersion = serverVersion;
        this.serverIdentifier = new ServerIdentifier(serverType, url, user, password);
    }

    public String getUniqueIdentifier() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    /** The host of a "jdbc:sub://host:port/..." URL, else the whole URL. */
    public String getServerName() {
        int start = url.indexOf("//");
        if (start < 0) {
            return url;
        }
        String rest = url.substring(start + 2);
        int end = rest.indexOf('/');
        return end < 0 ? rest : rest.substring(0, end);
    }

    public EnumServerType getServerType() {
        return serverIdentifier.getServerType();
    }

    /** The version the settings give, else the one the server reports when first asked (null if unreachable). */
    public synchronized String getServerVersion() {
        if ((serverVersion == null || serverVersion.isEmpty()) && !versionAsked) {
            versionAsked = true;
            try (Connection c = serverIdentifier.openConnection()) {
                serverVersion = c.getMetaData().getDatabaseProductVersion();
            } catch (SQLException e) {
                serverVersion = null;
            }
        }
        return serverVersion;
    }

    public ServerVersion getServerVersionNumber() {
        return new ServerVersion(getServerVersion());
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
        serverIdentifier.setCatalog(catalog);
    }

    public String getGoodCatalog() {
        return catalog != null ? catalog : connectionCatalog;
    }

    /** The catalog the connection opened in. */
    public void setConnectionCatalog(String connectionCatalog) {
        this.connectionCatalog = connectionCatalog;
    }

    public Object getData() {
        return serverIdentifier;
    }

    @Override
    public String toString() {
        return alias;
    }
}
