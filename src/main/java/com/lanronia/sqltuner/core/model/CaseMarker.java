package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.ecore.EObject;

/** A problem or a note on a case; for transformation markers the message is the ordinal of the transformation. */
public interface CaseMarker extends EObject {

    ETEnumMarkerType getType();

    void setType(ETEnumMarkerType value);

    String getMessage();

    void setMessage(String value);

    String getVariableName();

    void setVariableName(String value);
}
