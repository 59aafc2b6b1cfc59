package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.Enumerator;

/** State of the index analysis of a root case (the results grid labels 1, 2 and 4). */
public enum ETEnumIndexOptimizationState implements Enumerator {
    NOT_ANALYZED(0), INDEXES_SUGGESTED(1), NO_INDEXES_SUGGESTED(2), ANALYZING(3), ANALYSIS_FAILED(4);

    private final int value;

    private ETEnumIndexOptimizationState(int value) {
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
