package com.lanronia.sqltuner.core.utils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * The bind-variable types of a datasource, as its server lists them, and the conversion of a value typed by
 * the user to the Java value a type takes.
 */
public final class TunerDatatypeUtils {

    /** The form of date values shown to and typed by the user. */
    public static final DateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

    /** The types read from each datasource's server, by datasource id. */
    private static final Map<String, List<Datatype>> TYPES = new ConcurrentHashMap<String, List<Datatype>>();

    private TunerDatatypeUtils() {
    }

    /** The data types the datasource's server lists; empty when it can't be reached. */
    public static List<Datatype> getDataTypes(String datasourceID) {
        IETDatasource datasource = datasourceID == null ? null : ETConfigurationManager.getDatasourcebyID(datasourceID);
        if (datasource == null) {
            return Collections.emptyList();
        }
        List<Datatype> types = TYPES.get(datasourceID);
        if (types == null) {
            try (Connection connection = ((ServerIdentifier) datasource.getData()).openConnection()) {
                types = Collections.unmodifiableList(Datatype.readDatatypes(connection));
                TYPES.put(datasourceID, types);
            } catch (SQLException e) {
                return Collections.emptyList();
            }
        }
        return new ArrayList<Datatype>(types);
    }

    /** @return the datasource's type of that name (ignoring case), or null */
    public static Datatype getDatatypeByName(String name, String datasourceID) {
        for (Datatype type : getDataTypes(datasourceID)) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** The type a variable of unknown type is bound as: the server's first character type. */
    public static String getUndefinedType(String datasourceID) {
        for (Datatype type : getDataTypes(datasourceID)) {
            if (type.getJdbcType() == Types.VARCHAR) {
                return type.getName();
            }
        }
        return null;
    }

    /**
     * The Java value of a typed text: a number for numeric types, a date for date and time types, a
     * boolean for boolean types, else the text.
     *
     * @throws ParseException when a date does not follow {@link #DATEFORMAT}
     * @throws NumberFormatException when a number does not parse
     */
    public static Object string2Datatype(Datatype datatype, String value, String datasourceID) throws ParseException {
        switch (datatype.getJdbcType()) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
            return Long.valueOf(value.trim());
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return new BigDecimal(value.trim());
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            synchronized (DATEFORMAT) {
                return DATEFORMAT.parse(value.trim());
            }
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.valueOf(value.trim().equals("1") || Boolean.parseBoolean(value.trim())); //$NON-NLS-1$
        default:
            return value;
        }
    }
}
