package com.lanronia.sqltuner.core.viewstatistics;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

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
    private boolean counts(double share, double evenShare) {
        return share >= (1 + factor) * evenShare;
    }

    /**
     * Endpoint numbers are cumulative (rows for a frequency histogram, buckets for a height-balanced
     * one), so a value's share is its step over the last endpoint.
     */
    public static Map<EnumSkewScale, Integer> getSkewScale(List<Long> endpoints, double numDistinct) {
        Map<EnumSkewScale, Integer> skew = new EnumMap<EnumSkewScale, Integer>(EnumSkewScale.class);
        if (endpoints.isEmpty() || numDistinct <= 0 || endpoints.get(endpoints.size() - 1) <= 0) {
            return skew;
        }
        double total = endpoints.get(endpoints.size() - 1);
        for (EnumSkewScale scale : EnumSkewScale.values()) {
            int count = 0;
            long previous = 0;
            for (Long endpoint : endpoints) {
                if (scale.counts((endpoint - previous) / total, 1 / numDistinct)) {
                    count++;
                }
                previous = endpoint;
            }
            skew.put(scale, Integer.valueOf(count));
        }
        return skew;
    }
}
