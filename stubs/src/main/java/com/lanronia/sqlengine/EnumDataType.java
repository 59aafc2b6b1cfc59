/*
 * Stand-in for the host platform's com.lanronia.sqlengine.EnumDataType (not available): the value kinds of the
 * engine's result columns.
 */
package com.lanronia.sqlengine;

public enum EnumDataType {
    STRING, NUMBER, DATE, BINARY, OTHER
}
