/*
 * Stand-in for the host platform's com.lanronia.dbobject.facilities.actions.Action (not available): a named
 * action on one kind of database object of one server (for example "Extract").
 */
package com.lanronia.dbobject.facilities.actions;

import com.lanronia.dbobject.generic.EnumObjectType;

public class Action {

    private final String name;
    private final Object nativeDatasource;
    private final EnumObjectType objectType;

    Action(String name, Object nativeDatasource, EnumObjectType objectType) {
        this.name = name;
        this.nativeDatasource = nativeDatasource;
        this.objectType = objectType;
    }

    public String getName() {
        return name;
    }

    /** The server (a ServerIdentifier) the action works on. */
    public Object getNativeDatasource() {
        return nativeDatasource;
    }

    public EnumObjectType getObjectType() {
        return objectType;
    }
}
