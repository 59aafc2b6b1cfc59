/*
 * Enumerates the three optimization outcomes of a case as an EMF Enumerator, each carrying an int
 * value equal to its declaration position.
 */
package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.Enumerator;

/** Outcome of the optimization of a case. */
public enum ETEnumOptimizationState implements Enumerator {
    NOT_OPTIMIZED(0), OPTIMIZED(1), NON_OPTIMIZABLE(2);

    private final int value;

    private ETEnumOptimizationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Name and literal are both the Java constant name, so a literal must match the constant's
     * spelling exactly.
     */
    public String getName() {
        return name();
    }

    public String getLiteral() {
        return name();
    }
}
