/* Stand-in for the host platform's com.lanronia.dboptimizer.core.license.Workflow (not available): the licensed
 * workflows a trial counts uses of. */
package com.lanronia.dboptimizer.core.license;

public enum Workflow
{
    TUNE
}
