/* Stand-in for the host plan view's reading of its extended-column contributions (not available): the plan view
 * takes its extra columns ("names" elements, ExtendedColumnNamesContributor) and their live values ("info"
 * elements, ExtendedColumnInfoContributor) from the extension point com.lanronia.sqltuner.stubs.planExtendedColumns. */
package com.lanronia.powersql.plan.ui.contrib;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public final class ExtendedColumnContributions {

    public static final String EXTENSION_POINT = "com.lanronia.sqltuner.stubs.planExtendedColumns"; //$NON-NLS-1$

    private ExtendedColumnContributions() {
    }

    public static List<ExtendedColumnNamesContributor> getNamesContributors() throws CoreException {
        return create("names", ExtendedColumnNamesContributor.class); //$NON-NLS-1$
    }

    public static List<ExtendedColumnInfoContributor> getInfoContributors() throws CoreException {
        return create("info", ExtendedColumnInfoContributor.class); //$NON-NLS-1$
    }

    private static <T> List<T> create(String element, Class<T> type) throws CoreException {
        List<T> contributors = new ArrayList<T>();
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            if (element.equals(e.getName())) {
                contributors.add(type.cast(e.createExecutableExtension("class"))); //$NON-NLS-1$
            }
        }
        return contributors;
    }
}
