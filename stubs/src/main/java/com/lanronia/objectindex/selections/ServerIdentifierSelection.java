/*
 * Stand-in for the host platform's com.lanronia.objectindex.selections.ServerIdentifierSelection (not
 * available): the objects of one server (include true) or of every other server (include false).
 */
package com.lanronia.objectindex.selections;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;

public class ServerIdentifierSelection extends Selection {

    private final ServerIdentifier server;
    private final boolean include;

    public ServerIdentifierSelection(ServerIdentifier server, boolean include) {
        this.server = server;
        this.include = include;
    }

    @Override
    public boolean matches(ServerIdentifier server, ObjectIdentifier object) {
        return (this.server == server) == include;
    }
}
