/*
 * Lists the four kinds of case source as an EMF Enumerator whose int values 0 to 3 follow
 * declaration order.
 */
package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.Enumerator;

/** Kind of a case source. */
public enum ETEnumSourceType implements Enumerator {
    SQLFILE(0), CUSTOM(1), DBOBJECT(2), ORACLESGA(3);

    private final int value;

    private ETEnumSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the constant name, the same text as getLiteral.
     */
    public String getName() {
        return name();
    }

    public String getLiteral() {
        return name();
    }
}
