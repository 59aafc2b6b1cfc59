/* Stand-in for the host platform's com.lanronia.sqleditor.core.transformations.EnumUITransformationType (not
 * available): the display name of each transformation. */
package com.lanronia.sqleditor.core.transformations;

public enum EnumUITransformationType {
    NONE(EnumTransformationType.NONE, "No transformation"), //$NON-NLS-1$
    IN_TO_EXISTS(EnumTransformationType.IN_TO_EXISTS, "IN to EXISTS"), //$NON-NLS-1$
    EXISTS_TO_IN(EnumTransformationType.EXISTS_TO_IN, "EXISTS to IN"), //$NON-NLS-1$
    NOT_IN_TO_NOT_EXISTS(EnumTransformationType.NOT_IN_TO_NOT_EXISTS, "NOT IN to NOT EXISTS"), //$NON-NLS-1$
    NOT_EXISTS_TO_NOT_IN(EnumTransformationType.NOT_EXISTS_TO_NOT_IN, "NOT EXISTS to NOT IN"), //$NON-NLS-1$
    OR_TO_UNION(EnumTransformationType.OR_TO_UNION, "OR to UNION"), //$NON-NLS-1$
    SUBQUERY_TO_JOIN(EnumTransformationType.SUBQUERY_TO_JOIN, "Subquery to join"); //$NON-NLS-1$

    private final EnumTransformationType type;
    private final String name;

    EnumUITransformationType(EnumTransformationType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the UI entry of the transformation */
    public static EnumUITransformationType getTransformationUIType(EnumTransformationType type) {
        for (EnumUITransformationType uiType : values()) {
            if (uiType.type == type) {
                return uiType;
            }
        }
        return NONE;
    }
}
