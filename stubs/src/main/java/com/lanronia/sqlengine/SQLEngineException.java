/*
 * Stand-in for the host platform's com.lanronia.sqlengine.SQLEngineException (not available): a server error met
 * by an engine unit, with the server's vendor error code.
 */
package com.lanronia.sqlengine;

import java.sql.SQLException;

public class SQLEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SQLEngineException(SQLException cause) {
        super(cause.getMessage(), cause);
        this.errorCode = cause.getErrorCode();
    }

    /** The vendor error code (ORA-00942 gives 942). */
    public int getErrorCode() {
        return errorCode;
    }
}
