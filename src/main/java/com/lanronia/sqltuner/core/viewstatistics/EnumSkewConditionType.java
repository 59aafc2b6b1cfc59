package com.lanronia.sqltuner.core.viewstatistics;

/**
 * How a case's predicates compare a column: with a bind variable or a literal, by equality or by
 * range. A skewed column needs a histogram most when it is compared with literals.
 */
@SuppressWarnings("nls")
public enum EnumSkewConditionType {
    BIND_EQUALITY("Bind variable, equality"), BIND_RANGE("Bind variable, range"),
    LITERAL_EQUALITY("Literal, equality"), LITERAL_RANGE("Literal, range"), NONE("None");

    private final String label;

    private EnumSkewConditionType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
