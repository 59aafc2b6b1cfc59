package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.Enumerator;

/** Execution state of a case (the status icon: 0 pending, 1 running, 2 completed, 3 failed). */
public enum ETEnumCaseExecution implements Enumerator {
    READY_TO_EXECUTE(0), EXECUTING(1), EXECUTED(2), FAILED(3);

    private final int value;

    private ETEnumCaseExecution(int value) {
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
