/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.thunderbolt.ETTypeTranslator (not available):
 * translates between the tree's element types and the database object types, by name.
 */
package com.lanronia.talon.core.support.thunderbolt;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.dbobject.generic.EnumObjectType;

public final class ETTypeTranslator {

    private ETTypeTranslator() {
    }

    /** UNKNOWN for a type with no object counterpart (DATASOURCE, CATALOG, SCHEMA, COLUMN). */
    public static EnumObjectType toEnumObjectType(ETElementTypeEnum type) {
        for (EnumObjectType objectType : EnumObjectType.values()) {
            if (objectType.name().equals(type.name())) {
                return objectType;
            }
        }
        return EnumObjectType.UNKNOWN;
    }

    /** {@code context} (the parent element) is not needed for the types of this stand-in. */
    public static ETElementTypeEnum toETElementTypeEnum(EnumObjectType type, Object context) {
        return type == null ? ETElementTypeEnum.UNKNOWN : ETElementTypeEnum.valueOf(type.name());
    }
}
