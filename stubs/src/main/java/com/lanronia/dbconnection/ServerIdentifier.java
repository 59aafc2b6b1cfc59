/*
 * Stand-in for the host platform's com.lanronia.dbconnection.ServerIdentifier (not available): the native
 * description of one database server (server type, JDBC URL, user, password, current catalog). It opens the
 * JDBC connections the other stand-ins use, in the current catalog.
 */
package com.lanronia.dbconnection;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class ServerIdentifier {

    private final EnumServerType serverType;
    private final String url;
    private final String user;
    private final String password;
    private String catalog;

    public ServerIdentifier(EnumServerType serverType, String url, String user, String password) {
        this.serverType = serverType;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public EnumServerType getServerType() {
        return serverType;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * Opens a new JDBC connection. The PostgreSQL driver is asked directly, because OSGi class loading hides
     * it from DriverManager's service lookup; other URLs go to DriverManager. PostgreSQL can't switch databases
     * on an open connection: a catalog replaces the database of its jdbc:postgresql://host/database URL.
     */
    public Connection openConnection() throws SQLException {
        Properties props = new Properties();
        if (user != null) {
            props.setProperty("user", user);
        }
        if (password != null) {
            props.setProperty("password", password);
        }
        Driver pg = new org.postgresql.Driver();
        Connection connection = pg.acceptsURL(url) ? pg.connect(catalog == null ? url : url.replaceFirst(
                "^(jdbc:postgresql://[^/]*/)[^?]*", "$1" + URLEncoder.encode(catalog, StandardCharsets.UTF_8)), props)
                : java.sql.DriverManager.getConnection(url, props);
        if (catalog != null && serverType != EnumServerType.POSTGRESQL && serverType != EnumServerType.ORACLE) {
            connection.setCatalog(catalog);
        }
        return connection;
    }
}
