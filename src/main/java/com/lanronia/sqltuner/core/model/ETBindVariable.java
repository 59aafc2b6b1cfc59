package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.ecore.EObject;

/** A bind variable of a case or a source: name, type name, value (String, Date, byte[] ...). */
public interface ETBindVariable extends EObject {

    String getName();

    void setName(String value);

    String getType();

    void setType(String value);

    Object getValue();

    void setValue(Object value);

    int getPosition();

    void setPosition(int value);

    boolean isUseNull();

    void setUseNull(boolean value);
}
