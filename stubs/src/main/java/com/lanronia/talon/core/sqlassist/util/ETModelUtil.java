/*
 * Stand-in for the host platform's com.lanronia.talon.core.sqlassist.util.ETModelUtil (not available): the
 * identifier quoting rules of one server type: brackets on SQL Server and Sybase, back quotes on MySQL, double
 * quotes elsewhere. An identifier is left bare when it is a regular one in the server's stored case.
 */
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

public class ETModelUtil {

    private final EnumServerType serverType;
    private final String left;
    private final String right;

    private ETModelUtil(EnumServerType serverType) {
        this.serverType = serverType;
        if (serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.SYBASE) {
            left = "[";
            right = "]";
        } else if (serverType == EnumServerType.MYSQL) {
            left = right = "`";
        } else {
            left = right = "\"";
        }
    }

    public static ETModelUtil getInstance(EnumServerType serverType, ServerVersion version) {
        return new ETModelUtil(serverType);
    }

    public String getLeftDelimiter() {
        return left;
    }

    public String getRightDelimiter() {
        return right;
    }

    /** The identifier, delimited when it is not a regular one; already delimited text is left as is. */
    public String delimitIfNecessary(String identifier) {
        if (identifier == null || identifier.isEmpty()
                || (identifier.startsWith(left) && identifier.endsWith(right) && identifier.length() > 1)) {
            return identifier;
        }
        if (isRegular(identifier)) {
            return identifier;
        }
        return left + identifier.replace(right, right + right) + right;
    }

    /** The text without the surrounding delimiters (doubled closing delimiters inside become single). */
    public String stripDelimiters(String text, String leftDelimiter, String rightDelimiter) {
        if (text != null && text.length() >= leftDelimiter.length() + rightDelimiter.length()
                && text.startsWith(leftDelimiter) && text.endsWith(rightDelimiter)) {
            return text.substring(leftDelimiter.length(), text.length() - rightDelimiter.length())
                    .replace(rightDelimiter + rightDelimiter, rightDelimiter);
        }
        return text;
    }

    private boolean isRegular(String identifier) {
        if (!identifier.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
            return false;
        }
        if (serverType == EnumServerType.ORACLE || serverType == EnumServerType.DB2) {
            return identifier.equals(identifier.toUpperCase());
        }
        if (serverType == EnumServerType.POSTGRESQL) {
            return identifier.equals(identifier.toLowerCase());
        }
        return true;
    }
}
