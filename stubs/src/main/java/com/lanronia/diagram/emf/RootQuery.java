/* Stand-in for the host platform's com.lanronia.diagram.emf.RootQuery (not available): the query model of a
 * statement, the root of its query containers, with the join relationships between its tables and views. */
package com.lanronia.diagram.emf;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;

public class RootQuery extends QueryContainer {

    /** The model of no statement (an empty diagram). */
    public static final RootQuery EMPTY_ROOT_QUERY = new RootQuery();

    private final EList<Relationship> relationships = new BasicEList<Relationship>();

    public EList<Relationship> getRelationships() {
        return relationships;
    }

    /**
     * @param nested with the nodes of the queries nested in the statement (sub-queries)
     * @param viewContents with the nodes inside the queries of views
     * @param tables with tables
     * @param views with views
     * @return the chosen tables and views, depth first in statement order
     */
    public EList<ContainerNode> getContainerNodes(boolean nested, boolean viewContents, boolean tables, boolean views) {
        EList<ContainerNode> result = new BasicEList<ContainerNode>();
        collect(this, nested, viewContents, tables, views, result);
        return ECollections.unmodifiableEList(result);
    }

    private static void collect(QueryContainer query, boolean nested, boolean viewContents, boolean tables, boolean views,
            EList<ContainerNode> result) {
        for (ContainerNode node : query.getNodes()) {
            if ((tables && node instanceof TableContainer) || (views && node instanceof View)) {
                result.add(node);
            }
        }
        for (QueryContainer child : query.getQueries()) {
            if (child instanceof ViewContainer ? viewContents : nested) {
                collect(child, nested, viewContents, tables, views, result);
            }
        }
    }
}
