/*
 * Stand-in for the host platform's com.lanronia.common.datasource.core.support.ETElementTypeEnum (not
 * available): the kinds of element in the datasource tree.
 */
package com.lanronia.common.datasource.core.support;

public enum ETElementTypeEnum {
    DATASOURCE, CATALOG, SCHEMA, TABLE, VIEW, COLUMN, INDEX, PROCEDURE, FUNCTION, TRIGGER, PACKAGE, SYNONYM,
    SEQUENCE, UNKNOWN
}
