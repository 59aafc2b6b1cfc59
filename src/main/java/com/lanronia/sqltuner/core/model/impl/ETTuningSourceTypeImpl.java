/*
 * EMF model object for a tuning source type; its class metadata comes from the package classifier
 * ET_TUNING_SOURCE_TYPE, and its type is a constant rather than a stored value.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETTuningSourceType}; the features live in the reflective settings. */
public class ETTuningSourceTypeImpl extends ETModelObjectImpl implements ETTuningSourceType {

    protected ETTuningSourceTypeImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_TUNING_SOURCE_TYPE);
    }

    /**
     * Always CUSTOM, since no feature is read, so every instance reports the same type.
     */
    public ETEnumSourceType getType() {
        return ETEnumSourceType.CUSTOM;
    }
}
