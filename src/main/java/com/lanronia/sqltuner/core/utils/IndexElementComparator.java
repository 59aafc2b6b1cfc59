package com.lanronia.sqltuner.core.utils;

import com.lanronia.diagram.emf.Index;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.Comparator;

/**
 * Orders the indexes of an index analysis: used, candidate and other existing indexes, then redundant, then
 * suggested ones; within each by catalog, schema, table and index name. Compares 0 only for the same index in the
 * same state.
 */
public final class IndexElementComparator implements Comparator<Index> {

    /** What the analysis concluded about an index. */
    public enum AnalysisResolution {
        /** The index exists and is kept. */
        EXISTING,
        /** The index exists but another index of the table makes it unnecessary. */
        REDUNDANT,
        /** The index does not exist; the analysis suggests creating it. */
        SUGGEST;

        public static AnalysisResolution get(Index index) {
            if (index.isSuggested()) {
                return SUGGEST;
            }
            return index.isRedundant() ? REDUNDANT : EXISTING;
        }
    }

    private static final IndexElementComparator INSTANCE = new IndexElementComparator();

    private IndexElementComparator() {
    }

    public static Comparator<Index> instance() {
        return INSTANCE;
    }

    @Override
    public int compare(Index i1, Index i2) {
        int result = Integer.compare(rank(i1), rank(i2));
        ObjectIdentifier t1 = i1.getParentIdentifiedObject().getObjectIdentifier();
        ObjectIdentifier t2 = i2.getParentIdentifiedObject().getObjectIdentifier();
        if (result == 0) {
            result = compare(t1.getCatalog(), t2.getCatalog());
        }
        if (result == 0) {
            result = compare(t1.getSchema(), t2.getSchema());
        }
        if (result == 0) {
            result = compare(t1.getName(), t2.getName());
        }
        return result == 0 ? compare(i1.getName(), i2.getName()) : result;
    }

    private static int rank(Index index) {
        switch (AnalysisResolution.get(index)) {
        case SUGGEST:
            return 4;
        case REDUNDANT:
            return 3;
        default:
            return index.isUsed() ? 0 : index.isCandidate() ? 1 : 2;
        }
    }

    private static int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        return s1.compareToIgnoreCase(s2);
    }
}
