/* Stand-in for the host platform's com.lanronia.diagram.util.Util (not available): checks a name typed for a new
 * database object against the identifier rules of the datasource's server type. */
package com.lanronia.diagram.util;

import java.util.regex.Pattern;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;

public final class Util
{
    /** A regular identifier: a letter or underscore, then letters, digits, '_', '$' or '#'. */
    private static final Pattern REGULAR = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$#]*"); //$NON-NLS-1$

    private Util()
    {
    }

    /**
     * @param dsId the datasource the name is for
     * @param name the name, regular or delimited with the server's delimiters
     * @return whether name is a valid identifier on the datasource's server, within its length limit
     */
    public static boolean validateIdentifierName(String dsId, String name)
    {
        IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(dsId);
        EnumServerType serverType = datasource == null ? EnumServerType.NOTFOUND : datasource.getServerType();
        if (name == null || name.isEmpty())
        {
            return false;
        }
        ETModelUtil model = ETModelUtil.getInstance(serverType, null);
        String left = model.getLeftDelimiter();
        String right = model.getRightDelimiter();
        String bare = name;
        if (name.length() > left.length() + right.length() && name.startsWith(left) && name.endsWith(right))
        {
            bare = name.substring(left.length(), name.length() - right.length());
            if (bare.replace(right + right, "").contains(right)) //$NON-NLS-1$
            {
                return false;
            }
        }
        else if (!REGULAR.matcher(name).matches())
        {
            return false;
        }
        return bare.length() <= maxLength(serverType);
    }

    private static int maxLength(EnumServerType serverType)
    {
        switch (serverType)
        {
            case ORACLE:
                return 30;
            case POSTGRESQL:
                return 63;
            case MYSQL:
                return 64;
            default:
                return 128;
        }
    }
}
