/* Stand-in for the host platform's com.lanronia.diagram.emf.ContainerNode (not available): a table or view read by
 * a query of the query model, with its columns. */
package com.lanronia.diagram.emf;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public abstract class ContainerNode extends ReferredElement {

    private final ObjectIdentifier objectIdentifier;
    private final String alias;
    private QueryContainer container;
    private final EList<Column> columns = new BasicEList<Column>();

    protected ContainerNode(ObjectIdentifier objectIdentifier, String alias) {
        this.objectIdentifier = objectIdentifier;
        this.alias = alias;
    }

    /** @return catalog, schema and name of the table or view */
    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    /** @return the alias the statement gives it, or null */
    public String getAlias() {
        return alias;
    }

    public QueryContainer getContainer() {
        return container;
    }

    void setContainer(QueryContainer container) {
        this.container = container;
    }

    /** @return the columns of the table or view, in catalogue order */
    public EList<Column> getColumns() {
        return columns;
    }

    /** @return the column named name (ignoring case), or null */
    public Column getColumn(String name) {
        for (Column column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return objectIdentifier.toString();
    }
}
