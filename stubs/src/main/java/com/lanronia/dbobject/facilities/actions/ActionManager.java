/*
 * Stand-in for the host platform's com.lanronia.dbobject.facilities.actions.ActionManager (not available): the
 * actions offered for a kind of object on a server. This stand-in offers "Extract" (the object's source).
 */
package com.lanronia.dbobject.facilities.actions;

import com.lanronia.dbobject.generic.EnumObjectType;

public final class ActionManager {

    private ActionManager() {
    }

    public static ActionMap getActionMap(Object nativeDatasource, EnumObjectType objectType) {
        ActionMap map = new ActionMap();
        map.put(new Action("Extract"));
        return map;
    }
}
