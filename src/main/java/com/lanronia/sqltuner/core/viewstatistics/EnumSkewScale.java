package com.lanronia.sqltuner.core.viewstatistics;

/**
 * Degrees of skew of a column's histogram, from low to high: each counts the histogram values whose
 * share of the rows exceeds the share of an evenly spread value (1 / NUM_DISTINCT) by at least the
 * factor (FACT1: twice as many rows). All zero means no skew; FACT2 above zero means high skew.
 */
public enum EnumSkewScale {
    FACT0_5(0.5), FACT1(1), FACT1_5(1.5), FACT2(2);

    private final double factor;

    private EnumSkewScale(double factor) {
        this.factor = factor;
    }

    /** Whether a value with this share of the rows counts at this degree, given the even share. */
    public boolean counts(double share, double evenShare) {
        return share >= (1 + factor) * evenShare;
    }
}
