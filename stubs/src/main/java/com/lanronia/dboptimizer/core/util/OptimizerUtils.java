/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.util.OptimizerUtils (not available): the
 * platforms the optimizer supports, a datasource's default catalog and schema (asked of the server over JDBC),
 * and whether a parsed statement is DML.
 */
package com.lanronia.dboptimizer.core.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.idera.sql.model.ifaces.IStatement;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETConfigurationManager;

public final class OptimizerUtils {

    /** "datasource id|catalog" -> default schema, asked of the server once. */
    private static final Map<String, String> DEFAULT_SCHEMAS = new ConcurrentHashMap<String, String>();

    private OptimizerUtils() {
    }

    public static Collection<EnumServerType> getSupportedPlatforms() {
        return Arrays.asList(EnumServerType.ORACLE, EnumServerType.SQLSERVER, EnumServerType.SYBASE,
                EnumServerType.DB2, EnumServerType.POSTGRESQL);
    }

    /** The catalog the datasource works in (the chosen one, else the connection's); null for unknown ids. */
    public static String getDefaultCatalog(String datasourceID) {
        IETDatasource ds = ETConfigurationManager.getDatasourcebyID(datasourceID);
        if (ds == null) {
            return null;
        }
        if (ds.getGoodCatalog() == null) {
            try (Connection c = ((ServerIdentifier) ds.getData()).openConnection()) {
                return c.getCatalog();
            } catch (SQLException e) {
                return null;
            }
        }
        return ds.getGoodCatalog();
    }

    /** The schema a new connection to the datasource works in, in that catalog (null: the default one). */
    public static String getDefaultSchema(String catalog, String datasourceID) {
        IETDatasource ds = ETConfigurationManager.getDatasourcebyID(datasourceID);
        if (ds == null) {
            return null;
        }
        String key = datasourceID + "|" + catalog;
        String schema = DEFAULT_SCHEMAS.get(key);
        if (schema == null) {
            try (Connection c = ((ServerIdentifier) ds.getData()).openConnection()) {
                if (catalog != null && ds.getServerType() != EnumServerType.POSTGRESQL) {
                    c.setCatalog(catalog);
                }
                schema = c.getSchema();
            } catch (SQLException e) {
                return null;
            }
            if (schema != null) {
                DEFAULT_SCHEMAS.put(key, schema);
            }
        }
        return schema;
    }

    public static boolean isDMLStatement(IStatement statement) {
        return statement.getType().isDML();
    }
}
