package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.Enumerator;

/** Kind of a case marker. The values follow the UI's severities: errors 0, 3 and 8 (and 2, 4, 5 in the overview), warnings 1 and 6, 7 a warning only while connected. */
public enum ETEnumMarkerType implements Enumerator {
    SEMANTIC_TABLE(0), NOT_APPLICABLE_TRANSFORMATION(1), APPLICABLE_TRANSFORMATION(2), SEMANTIC(3),
    SEMANTIC_COLUMN(4), BIND_VARIABLE(5), NO_STATS(6), EXECUTION_FAIL(7), CACHE_FAIL(8);

    private final int value;

    private ETEnumMarkerType(int value) {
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
