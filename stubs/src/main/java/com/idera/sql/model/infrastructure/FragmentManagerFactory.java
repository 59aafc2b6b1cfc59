/* Stand-in for the host platform's com.idera.sql.model.infrastructure.FragmentManagerFactory (not available):
 * makes a fragment manager that splits a script into statements and parses each with JSqlParser. */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.IFragmentManager;

public final class FragmentManagerFactory {

    private FragmentManagerFactory() {
    }

    public static IFragmentManager createFragmentManager(EnumParserVersion parserVersion) {
        return new FragmentManager(parserVersion);
    }
}
