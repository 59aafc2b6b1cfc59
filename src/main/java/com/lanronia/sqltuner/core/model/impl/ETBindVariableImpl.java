/*
 * Implements a bind variable as a thin layer over EMF reflection: every accessor forwards to eGet
 * or eSet with an ETTuningPackage feature ID, and the base class keeps the values. Name, type
 * name, value, position and the use-null flag are all held this way, so EMF change notification
 * covers each of them.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETBindVariable}; the features live in the reflective settings. */
public class ETBindVariableImpl extends ETModelObjectImpl implements ETBindVariable {

    protected ETBindVariableImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_BIND_VARIABLE);
    }

    public String getName() {
        return (String) eGet(ETTuningPackage.ET_BIND_VARIABLE__NAME, true, true);
    }

    public void setName(String value) {
        eSet(ETTuningPackage.ET_BIND_VARIABLE__NAME, value);
    }

    public String getType() {
        return (String) eGet(ETTuningPackage.ET_BIND_VARIABLE__TYPE, true, true);
    }

    public void setType(String value) {
        eSet(ETTuningPackage.ET_BIND_VARIABLE__TYPE, value);
    }

    /**
     * Returned without a cast, since the feature holds values of differing classes.
     */
    public Object getValue() {
        return eGet(ETTuningPackage.ET_BIND_VARIABLE__VALUE, true, true);
    }

    public void setValue(Object value) {
        eSet(ETTuningPackage.ET_BIND_VARIABLE__VALUE, value);
    }

    /**
     * The stored value comes back boxed as Integer and is unboxed on return; setPosition boxes it
     * again on the way into eSet.
     */
    public int getPosition() {
        return (Integer) eGet(ETTuningPackage.ET_BIND_VARIABLE__POSITION, true, true);
    }

    public void setPosition(int value) {
        eSet(ETTuningPackage.ET_BIND_VARIABLE__POSITION, value);
    }

    /**
     * Same pattern as the position: cast to Boolean, then unboxed to the primitive result.
     */
    public boolean isUseNull() {
        return (Boolean) eGet(ETTuningPackage.ET_BIND_VARIABLE__USE_NULL, true, true);
    }

    public void setUseNull(boolean value) {
        eSet(ETTuningPackage.ET_BIND_VARIABLE__USE_NULL, value);
    }
}
