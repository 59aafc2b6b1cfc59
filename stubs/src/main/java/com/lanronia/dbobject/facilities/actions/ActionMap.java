/*
 * Stand-in for the host platform's com.lanronia.dbobject.facilities.actions.ActionMap (not available): the
 * actions of one kind of object, by name.
 */
package com.lanronia.dbobject.facilities.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionMap {

    private final Map<String, Action> actions = new HashMap<String, Action>();

    void put(Action action) {
        actions.put(action.getName(), action);
    }

    /** The action of that name, or null. */
    public Action getAction(String name) {
        return actions.get(name);
    }
}
