/*
 * Stand-in for the host platform's com.lanronia.dbobject.generic.EnumObjectType (not available): the kinds of
 * database object.
 */
package com.lanronia.dbobject.generic;

public enum EnumObjectType {
    TABLE, VIEW, INDEX, PROCEDURE, FUNCTION, TRIGGER, PACKAGE, SYNONYM, SEQUENCE, UNKNOWN
}
