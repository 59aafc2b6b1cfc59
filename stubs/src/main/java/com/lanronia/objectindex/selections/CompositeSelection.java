/*
 * Stand-in for the host platform's com.lanronia.objectindex.selections.CompositeSelection (not available): the
 * conjunction or disjunction of selections.
 */
package com.lanronia.objectindex.selections;

import java.util.ArrayList;
import java.util.List;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;

public abstract class CompositeSelection extends Selection {

    protected final List<Selection> selections = new ArrayList<Selection>();

    public void add(Selection selection) {
        selections.add(selection);
    }

    /** All of the selections must match. */
    public static Selection and(List<Selection> selections) {
        And and = new And();
        for (Selection selection : selections) {
            and.add(selection);
        }
        return and;
    }

    public static class Or extends CompositeSelection {
        @Override
        public boolean matches(ServerIdentifier server, ObjectIdentifier object) {
            for (Selection selection : selections) {
                if (selection.matches(server, object)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class And extends CompositeSelection {
        @Override
        public boolean matches(ServerIdentifier server, ObjectIdentifier object) {
            for (Selection selection : selections) {
                if (!selection.matches(server, object)) {
                    return false;
                }
            }
            return true;
        }
    }
}
