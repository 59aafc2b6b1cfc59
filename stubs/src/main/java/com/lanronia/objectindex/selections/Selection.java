/*
 * Stand-in for the host platform's com.lanronia.objectindex.selections.Selection (not available): a condition on
 * the entries (server and object identifier) of the database object index.
 */
package com.lanronia.objectindex.selections;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;

public abstract class Selection {

    /** Whether the object of that server meets the condition. */
    public abstract boolean matches(ServerIdentifier server, ObjectIdentifier object);
}
