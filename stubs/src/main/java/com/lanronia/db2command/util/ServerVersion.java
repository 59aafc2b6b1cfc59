/*
 * Stand-in for the host platform's com.lanronia.db2command.util.ServerVersion (not available): the second
 * version class, built from a version string; it orders like com.lanronia.dbconnection.ServerVersion.
 */
package com.lanronia.db2command.util;

public class ServerVersion extends com.lanronia.dbconnection.ServerVersion {

    public static final ServerVersion V9_0 = new ServerVersion("9.0");

    public ServerVersion(String version) {
        super(version);
    }
}
