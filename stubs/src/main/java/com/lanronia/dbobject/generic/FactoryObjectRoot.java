/*
 * Stand-in for the host platform's com.lanronia.dbobject.generic.FactoryObjectRoot (not available).
 */
package com.lanronia.dbobject.generic;

public final class FactoryObjectRoot {

    private FactoryObjectRoot() {
    }

    public static ObjectRoot create(ObjectIdentifier objectIdentifier) {
        return new ObjectRoot(objectIdentifier);
    }
}
