/*
 * Stand-in for the host platform's com.lanronia.dbobject.generic.ObjectRoot (not available): a database object,
 * known by its identifier.
 */
package com.lanronia.dbobject.generic;

public class ObjectRoot {

    private final ObjectIdentifier objectIdentifier;

    ObjectRoot(ObjectIdentifier objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }
}
