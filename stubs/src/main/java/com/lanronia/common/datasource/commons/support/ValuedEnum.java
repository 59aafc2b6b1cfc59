/*
 * Stand-in for the host platform's com.lanronia.common.datasource.commons.support.ValuedEnum (not available):
 * a named, numbered enum base that hands on to commons-lang's ValuedEnum.
 */
package com.lanronia.common.datasource.commons.support;

public abstract class ValuedEnum extends org.apache.commons.lang.enums.ValuedEnum {

    private static final long serialVersionUID = 1L;

    protected ValuedEnum(String name, int value) {
        super(name, value);
    }
}
