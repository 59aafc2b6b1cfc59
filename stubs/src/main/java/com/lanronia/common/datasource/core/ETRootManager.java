/*
 * Stand-in for the host platform's com.lanronia.common.datasource.core.ETRootManager (not available): the root
 * of the datasource tree. It keeps one node per element, so a lookup gives the same node each time.
 */
package com.lanronia.common.datasource.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;

public final class ETRootManager {

    private static final ETRootManager INSTANCE = new ETRootManager();

    private final Map<Object, IETDatasourceNode> nodes = new HashMap<Object, IETDatasourceNode>();

    public static ETRootManager getInstance() {
        return INSTANCE;
    }

    /** The node of {@code element}, of the given type, under {@code parent} (null: the root); null for no element. */
    public synchronized IETDatasourceNode getNodebyElement(Object parent, ETDatasourceEnum type, Object element) {
        if (element == null) {
            return null;
        }
        IETDatasourceNode node = nodes.get(element);
        if (node == null) {
            node = new Node(type, element);
            nodes.put(element, node);
        }
        return node;
    }

    private static final class Node implements IETDatasourceNode {
        private final ETDatasourceEnum type;
        private final Object data;

        Node(ETDatasourceEnum type, Object data) {
            this.type = type;
            this.data = data;
        }

        public ETDatasourceEnum getType() {
            return type;
        }

        /** The stand-in's tree stops at the datasource level. */
        public Collection<IETDatasourceNode> getChildren() {
            return Collections.emptyList();
        }

        public Object getData() {
            return data;
        }

        @Override
        public String toString() {
            return String.valueOf(data);
        }
    }
}
