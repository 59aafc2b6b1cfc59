/*
 * Stand-in for the host platform's com.lanronia.talon.core.model.tree.IETTreeNode (not available): a node of the
 * database explorer's tree.
 */
package com.lanronia.talon.core.model.tree;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.talon.core.support.IETContentProvider;

public interface IETTreeNode {

    IETContentProvider getContentProvider();

    IETModelElement getModelElement();

    String getDatasourceID();

    ETElementTypeEnum getElementType();
}
