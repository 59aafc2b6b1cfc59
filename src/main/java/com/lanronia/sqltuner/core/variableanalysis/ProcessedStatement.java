package com.lanronia.sqltuner.core.variableanalysis;

/** A case's statement and the form of it an explain plan takes. */
public class ProcessedStatement {

    private final String initialStatement;

    private final String processedStatement;

    public ProcessedStatement(String initialStatement, String processedStatement) {
        this.initialStatement = initialStatement;
        this.processedStatement = processedStatement;
    }

    public String getInitialStatement() {
        return initialStatement;
    }

    public String getProcessedStatement() {
        return processedStatement;
    }
}
