/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager (not
 * available): caches the index names of each schema, read from the server's catalogue (JDBC getIndexInfo), to
 * tell whether a new index name is free.
 */
package com.lanronia.dboptimizer.core.cache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETConfigurationManager;

public final class DatabaseObjectCacheManager {

    private static final DatabaseObjectCacheManager INSTANCE = new DatabaseObjectCacheManager();

    /** datasource id -> "catalog|schema" -> index names (upper case). */
    private final Map<String, Map<String, Set<String>>> indexNames = new HashMap<String, Map<String, Set<String>>>();

    public static DatabaseObjectCacheManager getInstance() {
        return INSTANCE;
    }

    /** False when an index of that name exists in the table's schema (names compared ignoring case). */
    public synchronized boolean isIndexNameAvailable(String datasourceID, String catalog, String schema,
            String table, String indexName) throws DatabaseObjectCacheException {
        Map<String, Set<String>> bySchema = indexNames.get(datasourceID);
        if (bySchema == null) {
            bySchema = new HashMap<String, Set<String>>();
            indexNames.put(datasourceID, bySchema);
        }
        String key = catalog + "|" + schema;
        Set<String> names = bySchema.get(key);
        if (names == null) {
            names = readIndexNames(datasourceID, catalog, schema);
            bySchema.put(key, names);
        }
        return !names.contains(indexName.toUpperCase());
    }

    /** Forgets those names (indexes dropped or to be re-read). */
    public synchronized void removeIndexesName(String datasourceID, Set<String> names) throws DatabaseObjectCacheException {
        Map<String, Set<String>> bySchema = indexNames.get(datasourceID);
        if (bySchema == null) {
            return;
        }
        for (Set<String> cached : bySchema.values()) {
            for (String name : names) {
                cached.remove(name.toUpperCase());
            }
        }
    }

    private Set<String> readIndexNames(String datasourceID, String catalog, String schema)
            throws DatabaseObjectCacheException {
        IETDatasource ds = ETConfigurationManager.getDatasourcebyID(datasourceID);
        if (ds == null) {
            throw new DatabaseObjectCacheException("Unknown datasource " + datasourceID, null);
        }
        Set<String> names = new HashSet<String>();
        try (Connection c = ((ServerIdentifier) ds.getData()).openConnection()) {
            ResultSet tables = c.getMetaData().getTables(catalog, schema, "%", new String[] { "TABLE", "SYSTEM TABLE" });
            Set<String> tableNames = new HashSet<String>();
            while (tables.next()) {
                tableNames.add(tables.getString("TABLE_NAME"));
            }
            tables.close();
            for (String table : tableNames) {
                ResultSet rs = c.getMetaData().getIndexInfo(catalog, schema, table, false, true);
                while (rs.next()) {
                    String name = rs.getString("INDEX_NAME");
                    if (name != null) {
                        names.add(name.toUpperCase());
                    }
                }
                rs.close();
            }
        } catch (SQLException e) {
            throw new DatabaseObjectCacheException(e.getMessage(), e);
        }
        return names;
    }
}
