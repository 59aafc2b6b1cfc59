package com.lanronia.sqltuner.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.dboptimizer.core.license.Workflow;
import com.lanronia.talon.core.license.ETLicenseManager;

/**
 * The tuner core. It lives in the UI bundle, so it is a plain singleton and not a bundle activator.
 */
public final class SQLTunerCorePlugin {

    private static final SQLTunerCorePlugin INSTANCE = new SQLTunerCorePlugin();

    /** The server types the tuner handles. */
    private static final Collection<EnumServerType> SUPPORTED_SERVER_TYPES = Collections.unmodifiableList(Arrays.asList(
            EnumServerType.ORACLE, EnumServerType.SQLSERVER, EnumServerType.SYBASE, EnumServerType.DB2,
            EnumServerType.POSTGRESQL));

    private SQLTunerCorePlugin() {
    }

    public static SQLTunerCorePlugin getDefault() {
        return INSTANCE;
    }

    /** @return the bundle the core lives in (the UI bundle), or null outside OSGi */
    public Bundle getBundle() {
        return FrameworkUtil.getBundle(SQLTunerCorePlugin.class);
    }

    /**
     * Asks the host's licence: a trial licenses tuning while its uses last, a full licence for the
     * platforms it covers.
     */
    public boolean isTunerLicensed(EnumServerType serverType) {
        if (TrialLicenseManager.isTrial()) {
            return TrialLicenseManager.canUse(Workflow.TUNE);
        }
        return ETLicenseManager.isPlatformLicensed(serverType);
    }

    public static Collection<EnumServerType> getSupportedServerTypes() {
        return SUPPORTED_SERVER_TYPES;
    }
}
