/*
 * Implements the case marker by mapping each getter and setter to EMF's reflective eGet and eSet
 * with the matching ETTuningPackage feature ID, so no field in this class holds state. The EClass
 * returned by eStaticClass decides which feature IDs are valid, and the base class handles storage
 * and change notification.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link CaseMarker}; the features live in the reflective settings. */
public class CaseMarkerImpl extends ETModelObjectImpl implements CaseMarker {

    protected CaseMarkerImpl() {
    }

    /**
     * Supplies the EClass looked up from the package by class ID; eGet and eSet resolve every
     * feature ID below against it, so it must stay the marker class.
     */
    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.CASE_MARKER);
    }

    /**
     * The trailing true, true asks eGet to resolve proxies and return the value in its core form.
     */
    public ETEnumMarkerType getType() {
        return (ETEnumMarkerType) eGet(ETTuningPackage.CASE_MARKER__TYPE, true, true);
    }

    public void setType(ETEnumMarkerType value) {
        eSet(ETTuningPackage.CASE_MARKER__TYPE, value);
    }

    public String getMessage() {
        return (String) eGet(ETTuningPackage.CASE_MARKER__MESSAGE, true, true);
    }

    public void setMessage(String value) {
        eSet(ETTuningPackage.CASE_MARKER__MESSAGE, value);
    }

    public String getVariableName() {
        return (String) eGet(ETTuningPackage.CASE_MARKER__VARIABLE_NAME, true, true);
    }

    public void setVariableName(String value) {
        eSet(ETTuningPackage.CASE_MARKER__VARIABLE_NAME, value);
    }
}
