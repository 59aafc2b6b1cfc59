package com.lanronia.sqltuner.core.sga;

/**
 * Thrown when the server version lacks what a query needs (e.g. the V$SQL column a filter reads).
 */
public class ETVersionNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ETVersionNotSupportedException(String message) {
        super(message);
    }
}
