/*
 * Stand-in for the host platform's com.lanronia.common.datasource.core.support.IETDatasource (not available):
 * one registered datasource (alias, server, type, version, catalog). getData() is its ServerIdentifier.
 */
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

public interface IETDatasource {

    String getUniqueIdentifier();

    String getAlias();

    /** The host part of the JDBC URL. */
    String getServerName();

    EnumServerType getServerType();

    /** The version text as the settings give it. */
    String getServerVersion();

    ServerVersion getServerVersionNumber();

    String getCatalog();

    void setCatalog(String catalog);

    /** The catalog to work in: the chosen one, else the one the connection opened in. */
    String getGoodCatalog();

    /** The native server description, a {@link com.lanronia.dbconnection.ServerIdentifier}. */
    Object getData();
}
