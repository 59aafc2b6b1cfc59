/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.tunermanager.ISimpleBindVariable (not
 * available): a bind variable handed to the tuner from outside.
 */
package com.lanronia.dboptimizer.core.tunermanager;

public interface ISimpleBindVariable {

    String getName();

    String getType();

    Object getValue();

    int getPosition();
}
