package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETOracleSGASourceType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETOracleSGASourceType}; the features live in the reflective settings. */
public class ETOracleSGASourceTypeImpl extends ETTuningSourceTypeImpl implements ETOracleSGASourceType {

    protected ETOracleSGASourceTypeImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_ORACLE_SGA_SOURCE_TYPE);
    }

    public ETEnumSourceType getType() {
        return ETEnumSourceType.ORACLESGA;
    }
}
