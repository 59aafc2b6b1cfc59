/*
 * Stand-in for the host platform's model element behind a datasource tree node (com.lanronia.talon.core.model.tree,
 * not available): its element type and its data (an ObjectRoot for database objects).
 */
package com.lanronia.talon.core.model.tree;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;

public interface IETModelElement {

    ETElementTypeEnum getElementType();

    Object getData();
}
