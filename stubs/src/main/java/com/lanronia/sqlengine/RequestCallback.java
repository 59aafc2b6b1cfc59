/*
 * Stand-in for the host platform's com.lanronia.sqlengine.RequestCallback (not available): told by an engine unit
 * how the execution of a request goes. Called from the unit's worker thread.
 */
package com.lanronia.sqlengine;

public interface RequestCallback {

    void onExecuteBegin();

    void onRequestBegin();

    void onResultSetBegin();

    void onResultSetReturnedRows(int numRows);

    void onResultSetEnd();

    void onRequestEnd();

    void onExecuteEnd();

    void onExecuteCancel();

    /** Whether server output (DBMS_OUTPUT and the like) is wanted. */
    boolean onGetServerOutputFlag();

    void onError(SQLEngineException error);
}
