/*
 * Stand-in for the host platform's com.lanronia.talon.core.utils.ETParserVersionSupport (not available): the SQL
 * dialect to parse and format with, from a datasource's server type and version.
 */
package com.lanronia.talon.core.utils;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.support.IETContentProvider;

public final class ETParserVersionSupport {

    private ETParserVersionSupport() {
    }

    /** The provider's datasource dialect; the Oracle default for no provider. */
    public static EnumParserVersion getParserVersion(IETContentProvider provider) {
        return provider == null ? getDefaultParser(EnumServerType.ORACLE)
                : getParserVersionByDatasource(provider.getDatasource());
    }

    /** Oracle by version (9.2, 10, 11, 12 and later); other server types by type. */
    public static EnumParserVersion getParserVersionByDatasource(IETDatasource datasource) {
        if (datasource.getServerType() != EnumServerType.ORACLE) {
            return getDefaultParser(datasource.getServerType());
        }
        ServerVersion version = datasource.getServerVersionNumber();
        if (version.compareTo(new ServerVersion("10")) < 0) {
            return EnumParserVersion.ORACLE_92;
        } else if (version.compareTo(new ServerVersion("11")) < 0) {
            return EnumParserVersion.ORACLE_10;
        } else if (version.compareTo(new ServerVersion("12")) < 0) {
            return EnumParserVersion.ORACLE_11;
        }
        return EnumParserVersion.ORACLE_12;
    }

    public static EnumParserVersion getDefaultParser(EnumServerType serverType) {
        switch (serverType) {
        case SQLSERVER:
            return EnumParserVersion.SQLSERVER;
        case SYBASE:
            return EnumParserVersion.SYBASE;
        case DB2:
            return EnumParserVersion.DB2;
        case MYSQL:
            return EnumParserVersion.MYSQL;
        case POSTGRESQL:
            return EnumParserVersion.POSTGRESQL;
        default:
            return EnumParserVersion.ORACLE_11;
        }
    }
}
