/* Stand-in for the host platform's com.lanronia.diagram.util.PlanCache (not available): the execution-plan cache of
 * the query diagram, here only the count of its users (the diagram stand-in caches no plan). */
package com.lanronia.diagram.util;

import java.util.HashSet;
import java.util.Set;

public final class PlanCache
{
    /** User id of the tuning job's database actions. */
    public static final String TUNINGJOBDBACTION = "TuningJobDBAction"; //$NON-NLS-1$

    private static final Set<String> users = new HashSet<String>();

    private PlanCache()
    {
    }

    public static synchronized void registerPlanCacheUser(String user)
    {
        users.add(user);
    }

    public static synchronized void unregisterPlanCacheUser(String user)
    {
        users.remove(user);
    }
}
