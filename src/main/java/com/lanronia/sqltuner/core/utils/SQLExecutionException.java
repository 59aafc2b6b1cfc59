package com.lanronia.sqltuner.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A failure while running a list of statements; tells which statements (0-based positions) succeeded
 * before it.
 */
public class SQLExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<Integer> successStatements;

    public SQLExecutionException(String message) {
        this(message, new ArrayList<Integer>());
    }

    public SQLExecutionException(String message, List<Integer> successStatements) {
        super(message);
        this.successStatements = successStatements;
    }

    public List<Integer> getSuccessStatements() {
        return successStatements;
    }
}
