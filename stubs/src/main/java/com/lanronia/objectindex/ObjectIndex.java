/*
 * Stand-in for the host platform's database object index (com.lanronia.objectindex, not available): lists the
 * tables, views, procedures and functions of a datasource from its server's catalogue (JDBC DatabaseMetaData)
 * and keeps those a Selection matches.
 */
package com.lanronia.objectindex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.Selection;

public final class ObjectIndex {

    private ObjectIndex() {
    }

    public static List<ObjectIdentifier> find(IETDatasource datasource, Selection selection) throws SQLException {
        ServerIdentifier server = (ServerIdentifier) datasource.getData();
        Set<ObjectIdentifier> found = new LinkedHashSet<ObjectIdentifier>();
        try (Connection c = server.openConnection()) {
            DatabaseMetaData meta = c.getMetaData();
            try (ResultSet rs = meta.getTables(null, null, "%", new String[] { "TABLE", "VIEW" })) {
                while (rs.next()) {
                    add(found, server, selection, rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                            rs.getString("TABLE_NAME"),
                            "VIEW".equals(rs.getString("TABLE_TYPE")) ? EnumObjectType.VIEW : EnumObjectType.TABLE);
                }
            }
            try (ResultSet rs = meta.getFunctions(null, null, "%")) {
                while (rs.next()) {
                    add(found, server, selection, rs.getString("FUNCTION_CAT"), rs.getString("FUNCTION_SCHEM"),
                            rs.getString("FUNCTION_NAME"), EnumObjectType.FUNCTION);
                }
            }
            try (ResultSet rs = meta.getProcedures(null, null, "%")) {
                while (rs.next()) {
                    if (rs.getShort("PROCEDURE_TYPE") != DatabaseMetaData.procedureReturnsResult) {
                        add(found, server, selection, rs.getString("PROCEDURE_CAT"), rs.getString("PROCEDURE_SCHEM"),
                                rs.getString("PROCEDURE_NAME"), EnumObjectType.PROCEDURE);
                    }
                }
            }
        }
        return new ArrayList<ObjectIdentifier>(found);
    }

    private static void add(Set<ObjectIdentifier> found, ServerIdentifier server, Selection selection,
            String catalog, String schema, String name, EnumObjectType type) {
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setCatalog(catalog);
        id.setSchema(schema);
        id.setName(name);
        id.setType(type);
        if (selection.matches(server, id)) {
            found.add(id);
        }
    }
}
