/*
 * Stand-in for the host platform's com.lanronia.dbobject.generic.GenericFactory (not available): creates the
 * database object descriptions.
 */
package com.lanronia.dbobject.generic;

public interface GenericFactory {

    GenericFactory eINSTANCE = new GenericFactory() {
        public ObjectIdentifier createObjectIdentifier() {
            return new ObjectIdentifier();
        }
    };

    ObjectIdentifier createObjectIdentifier();
}
