/* Stand-in for the host platform's com.lanronia.diagram.emf.Column (not available): a column of a table or view of
 * the query model, with the indexes it is in. */
package com.lanronia.diagram.emf;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Column extends ReferredElement {

    private final String name;
    private final ContainerNode databaseObject;
    private final EList<Index> indexes = new BasicEList<Index>();

    public Column(String name, ContainerNode databaseObject) {
        this.name = name;
        this.databaseObject = databaseObject;
    }

    public String getName() {
        return name;
    }

    /** @return the table or view of the column */
    public ContainerNode getDatabaseObject() {
        return databaseObject;
    }

    public EList<Index> getIndexes() {
        return indexes;
    }

    @Override
    public String toString() {
        return name;
    }
}
