/*
 * Stand-in for the host platform's com.lanronia.dbobject.facilities.actions.Action (not available): a named
 * action on one kind of database object of one server (for example "Extract").
 */
package com.lanronia.dbobject.facilities.actions;

public class Action {

    private final String name;

    Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
