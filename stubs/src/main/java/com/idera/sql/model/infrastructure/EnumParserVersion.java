/* Stand-in for the host platform's com.idera.sql.model.infrastructure.EnumParserVersion (not available):
 * the SQL dialect a parser or formatter is made for. */
package com.idera.sql.model.infrastructure;

public enum EnumParserVersion {
    ORACLE_92, ORACLE_10, ORACLE_11, ORACLE_12,
    SQLSERVER, SYBASE, DB2, MYSQL, POSTGRESQL
}
