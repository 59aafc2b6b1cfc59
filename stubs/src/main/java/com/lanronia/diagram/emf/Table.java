/* Stand-in for the host platform's com.lanronia.diagram.emf.Table (not available): a table read by the statement. */
package com.lanronia.diagram.emf;

import com.lanronia.dbobject.generic.ObjectIdentifier;

public class Table extends TableContainer {

    public Table(ObjectIdentifier objectIdentifier, String alias) {
        super(objectIdentifier, alias);
    }
}
