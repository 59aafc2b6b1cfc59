/*
 * Stand-in for the host platform's com.lanronia.objectindex.selections.ObjectTypeSetSelection (not available):
 * the objects of the given types.
 */
package com.lanronia.objectindex.selections;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;

public class ObjectTypeSetSelection extends Selection {

    private final Set<EnumObjectType> types = EnumSet.noneOf(EnumObjectType.class);

    public ObjectTypeSetSelection(Collection<EnumObjectType> types) {
        this.types.addAll(types);
    }

    @Override
    public boolean matches(ServerIdentifier server, ObjectIdentifier object) {
        return types.contains(object.getType());
    }
}
