package com.lanronia.sqltuner.ui.actions;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages for this package
 */
public final class ETMessages extends NLS
{
    /**
	 * bundle name
	 */
    private static final String BUNDLE_NAME = ETMessages.class.getName();

    static
    {
        // load message values from bundle file
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    private ETMessages()
    {
        // cannot create an instance
    }

    /**
     * NLS fills each public static String field from the bundle entry with the same name when the
     * class loads, so renaming a field means renaming its bundle key too.
     */
    public static String ETNewTuningJobAction_0;
    public static String ETNewTuningJobAction_1;
    public static String ETNewTuningJobAction_2;
    public static String ETNewTuningJobAction_3;
    public static String ETNewTuningJobAction_4;
    public static String ETNewTuningJobAction_5;
    
    
    public static String TuneSQLAction_0;
    public static String TuneSQLAction_1;
}
