package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.Enumerator;

/** How a tuning case came about: the statement as given (SIMPLE) or one of the generated kinds. */
public enum ETTuningCaseType implements Enumerator {
    SIMPLE(0), COST_GROUP(1), CHAINED_STATEMENT(2), SQL_REWRITE(3), TRANSFORMATION(4);

    private final int value;

    private ETTuningCaseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name();
    }

    public String getLiteral() {
        return name();
    }
}
