/* Stand-in for the host platform's com.lanronia.diagram.emf.QueryContainer (not available): a query of the query
 * model (the statement itself or a query nested in it) with the tables and views it reads. */
package com.lanronia.diagram.emf;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class QueryContainer {

    private QueryContainer container;
    private final EList<ContainerNode> nodes = new BasicEList<ContainerNode>();
    private final EList<QueryContainer> queries = new BasicEList<QueryContainer>();

    /** @return the query this one is nested in, null for the statement itself */
    public QueryContainer getContainer() {
        return container;
    }

    /** @return the tables and views read directly by this query */
    public EList<ContainerNode> getNodes() {
        return nodes;
    }

    /** @return the queries nested directly in this one */
    public EList<QueryContainer> getQueries() {
        return queries;
    }

    public void addNode(ContainerNode node) {
        node.setContainer(this);
        nodes.add(node);
    }

    public void addQuery(QueryContainer query) {
        query.container = this;
        queries.add(query);
    }
}
