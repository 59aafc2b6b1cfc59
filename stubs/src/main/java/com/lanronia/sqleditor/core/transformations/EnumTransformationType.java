/* Stand-in for the host platform's com.lanronia.sqleditor.core.transformations.EnumTransformationType (not
 * available): the SQL rewrites a case can come from. Tuner markers store a constant's ordinal as text. */
package com.lanronia.sqleditor.core.transformations;

public enum EnumTransformationType {
    NONE(false),
    IN_TO_EXISTS(false),
    EXISTS_TO_IN(false),
    NOT_IN_TO_NOT_EXISTS(true),
    NOT_EXISTS_TO_NOT_IN(true),
    OR_TO_UNION(true),
    SUBQUERY_TO_JOIN(true);

    private final boolean alteringResultSet;

    EnumTransformationType(boolean alteringResultSet) {
        this.alteringResultSet = alteringResultSet;
    }

    /**
     * @return true when the rewritten statement may return other rows than the original (NOT IN and NOT
     *         EXISTS differ on nulls, UNION drops duplicates, a join may repeat rows)
     */
    public boolean isAlteringResultSet() {
        return alteringResultSet;
    }
}
