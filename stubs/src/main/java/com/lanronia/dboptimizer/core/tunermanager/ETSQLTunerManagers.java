/*
 * Stand-in for the host platform's lookup of the tuner (not available): other parts of the product hand SQL to
 * the tuner through the IETSQLTunerManager registered at the extension point
 * com.lanronia.dboptimizer.core.tunerManager (declared in this bundle's plugin.xml).
 */
package com.lanronia.dboptimizer.core.tunermanager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public final class ETSQLTunerManagers {

    /** The extension point the tuner registers its manager at. */
    public static final String EXTENSION_POINT = "com.lanronia.dboptimizer.core.tunerManager"; //$NON-NLS-1$

    private ETSQLTunerManagers() {
    }

    /** @return the registered tuner manager, or null when no tuner is installed */
    public static IETSQLTunerManager getSQLTunerManager() throws CoreException {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            return (IETSQLTunerManager) element.createExecutableExtension("class"); //$NON-NLS-1$
        }
        return null;
    }
}
