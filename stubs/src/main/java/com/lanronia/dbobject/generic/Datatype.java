/*
 * Stand-in for the host platform's com.lanronia.dbobject.generic.Datatype (not available): a data type of a
 * server, as the server's catalogue lists it (JDBC DatabaseMetaData.getTypeInfo()).
 */
package com.lanronia.dbobject.generic;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Datatype {

    private final String name;
    private final int jdbcType;

    public Datatype(String name, int jdbcType) {
        this.name = name;
        this.jdbcType = jdbcType;
    }

    public String getName() {
        return name;
    }

    /** The java.sql.Types code. */
    public int getJdbcType() {
        return jdbcType;
    }

    /** The data types the server of that connection lists. */
    public static List<Datatype> readDatatypes(Connection connection) throws SQLException {
        List<Datatype> types = new ArrayList<Datatype>();
        ResultSet rs = connection.getMetaData().getTypeInfo();
        try {
            while (rs.next()) {
                types.add(new Datatype(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE")));
            }
        } finally {
            rs.close();
        }
        return types;
    }

    @Override
    public String toString() {
        return name;
    }
}
