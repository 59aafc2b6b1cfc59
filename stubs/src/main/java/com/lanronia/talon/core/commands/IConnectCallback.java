/*
 * Stand-in for the host platform's com.lanronia.talon.core.commands.IConnectCallback (not available): told when
 * a datasource connection has been made.
 */
package com.lanronia.talon.core.commands;

public interface IConnectCallback {

    void onConnect();
}
