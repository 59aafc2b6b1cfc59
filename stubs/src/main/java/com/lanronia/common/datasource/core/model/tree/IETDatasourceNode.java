/*
 * Stand-in for the host platform's com.lanronia.common.datasource.core.model.tree.IETDatasourceNode (not
 * available): a node of the datasource tree.
 */
package com.lanronia.common.datasource.core.model.tree;

import java.util.Collection;

import com.lanronia.common.datasource.core.ETDatasourceEnum;

public interface IETDatasourceNode {

    ETDatasourceEnum getType();

    Collection<IETDatasourceNode> getChildren();

    Object getData();
}
