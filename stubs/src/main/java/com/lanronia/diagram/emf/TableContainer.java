/* Stand-in for the host platform's com.lanronia.diagram.emf.TableContainer (not available): a node of the query
 * model that can have indexes. */
package com.lanronia.diagram.emf;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public abstract class TableContainer extends ContainerNode {

    private final EList<Index> indexes = new BasicEList<Index>();

    protected TableContainer(ObjectIdentifier objectIdentifier, String alias) {
        super(objectIdentifier, alias);
    }

    /** @return the indexes of the table shown in the diagram */
    public EList<Index> getIndexes() {
        return indexes;
    }
}
