/* Stand-in for the host platform's com.lanronia.diagram.util.Util (not available): checks a name typed for a new
 * database object. */
package com.lanronia.diagram.util;

import java.util.regex.Pattern;

public final class Util
{
    /** A regular SQL identifier: a letter or underscore, then letters, digits, '_', '$', '#' or '@'. */
    private static final Pattern REGULAR = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$#@]*"); //$NON-NLS-1$

    /** A delimited identifier: "..." or [...], not empty. */
    private static final Pattern DELIMITED = Pattern.compile("\"[^\"]+\"|\\[[^\\]]+\\]"); //$NON-NLS-1$

    private static final int MAX_LENGTH = 128;

    private Util()
    {
    }

    /**
     * @param dsId the datasource the name is for
     * @param name the name
     * @return whether name is a valid identifier (regular or delimited, at most 128 characters)
     */
    public static boolean validateIdentifierName(String dsId, String name)
    {
        return name != null && name.length() <= MAX_LENGTH
                && (REGULAR.matcher(name).matches() || DELIMITED.matcher(name).matches());
    }
}
