package com.lanronia.sqltuner.core.utils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * The bind-variable types of each server type, and the conversion of a value typed by the user to the
 * Java value a type takes.
 */
public final class TunerDatatypeUtils {

    /** The form of date values shown to and typed by the user. */
    public static final DateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

    private static final Map<EnumServerType, List<String>> TYPES = new EnumMap<EnumServerType, List<String>>(EnumServerType.class);

    static {
        TYPES.put(EnumServerType.ORACLE, List.of("VARCHAR2", "NVARCHAR2", "CHAR", "NCHAR", "NUMBER", "INTEGER", "FLOAT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "DATE", "TIMESTAMP", "CLOB", "RAW")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TYPES.put(EnumServerType.SQLSERVER, List.of("varchar", "nvarchar", "char", "nchar", "int", "bigint", "smallint", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "decimal", "float", "bit", "datetime", "smalldatetime", "date")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        TYPES.put(EnumServerType.SYBASE, TYPES.get(EnumServerType.SQLSERVER));
        TYPES.put(EnumServerType.DB2, List.of("VARCHAR", "CHAR", "INTEGER", "BIGINT", "SMALLINT", "DECIMAL", "DOUBLE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "DATE", "TIMESTAMP")); //$NON-NLS-1$ //$NON-NLS-2$
        TYPES.put(EnumServerType.POSTGRESQL, List.of("varchar", "text", "char", "integer", "bigint", "smallint", "numeric", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                "real", "double precision", "boolean", "date", "timestamp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    private TunerDatatypeUtils() {
    }

    /** The bind-variable types of the datasource's server type; empty when it is unknown. */
    public static List<Datatype> getDataTypes(String datasourceID) {
        List<Datatype> datatypes = new ArrayList<Datatype>();
        for (String name : getTypeNames(datasourceID)) {
            datatypes.add(newDatatype(name));
        }
        return datatypes;
    }

    /** @return the datasource's type of that name (ignoring case), or null */
    public static Datatype getDatatypeByName(String name, String datasourceID) {
        for (String typeName : getTypeNames(datasourceID)) {
            if (typeName.equalsIgnoreCase(name)) {
                return newDatatype(typeName);
            }
        }
        return null;
    }

    /** The type a variable of unknown type is bound as: the server's character type. */
    public static String getUndefinedType(String datasourceID) {
        List<String> names = getTypeNames(datasourceID);
        return names.isEmpty() ? null : names.get(0);
    }

    /**
     * The Java value of a typed text: a number for numeric types, a date for date and time types, a
     * boolean for boolean types, else the text.
     *
     * @throws ParseException when a date does not follow {@link #DATEFORMAT}
     * @throws NumberFormatException when a number does not parse
     */
    public static Object string2Datatype(Datatype datatype, String value, String datasourceID) throws ParseException {
        String name = datatype.getName().toLowerCase(Locale.ENGLISH);
        if (name.contains("int")) { //$NON-NLS-1$
            return Long.valueOf(value.trim());
        }
        if (name.equals("number") || name.equals("numeric") || name.equals("decimal") || name.equals("float") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                || name.equals("real") || name.startsWith("double")) { //$NON-NLS-1$ //$NON-NLS-2$
            return new BigDecimal(value.trim());
        }
        if (name.contains("date") || name.contains("time")) { //$NON-NLS-1$ //$NON-NLS-2$
            synchronized (DATEFORMAT) {
                return DATEFORMAT.parse(value.trim());
            }
        }
        if (name.equals("boolean") || name.equals("bit")) { //$NON-NLS-1$ //$NON-NLS-2$
            return Boolean.valueOf(value.trim().equals("1") || Boolean.parseBoolean(value.trim())); //$NON-NLS-1$
        }
        return value;
    }

    private static List<String> getTypeNames(String datasourceID) {
        IETDatasource datasource = datasourceID == null ? null : ETConfigurationManager.getDatasourcebyID(datasourceID);
        List<String> names = datasource == null ? null : TYPES.get(datasource.getServerType());
        return names == null ? Collections.<String> emptyList() : names;
    }

    private static Datatype newDatatype(final String name) {
        return new Datatype() {
            @Override
            public String getName() {
                return name;
            }
        };
    }
}
