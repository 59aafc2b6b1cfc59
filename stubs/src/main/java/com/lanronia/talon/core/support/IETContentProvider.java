/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.IETContentProvider (not available): the
 * connection-side view of one datasource.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IETContentProvider {

    IETDatasource getDatasource();

    boolean isConnected();

    boolean isConnecting();

    void addModelChangeListener(IETModelChangeListener listener);

    void removeModelChangeListener(IETModelChangeListener listener);
}
