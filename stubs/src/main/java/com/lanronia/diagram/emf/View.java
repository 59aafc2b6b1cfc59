/* Stand-in for the host platform's com.lanronia.diagram.emf.View (not available): a view read by the statement. */
package com.lanronia.diagram.emf;

import com.lanronia.dbobject.generic.ObjectIdentifier;

public class View extends ContainerNode {

    public View(ObjectIdentifier objectIdentifier, String alias) {
        super(objectIdentifier, alias);
    }
}
