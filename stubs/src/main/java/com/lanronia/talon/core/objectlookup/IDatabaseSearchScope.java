/*
 * Stand-in for the host platform's com.lanronia.talon.core.objectlookup.IDatabaseSearchScope (not available): the
 * datasources a database object search looks in.
 */
package com.lanronia.talon.core.objectlookup;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IDatabaseSearchScope {

    IETDatasource[] enclosingDatasources();
}
