/*
 * Implements the shared pool source kind: getType is fixed to ORACLESGA, and the parsed statement
 * container is held as an EMF feature through eGet and eSet.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.idera.sql.model.ifaces.IStatementContainer;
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

    /**
     * Constant kind, so code that switches on getType sees ORACLESGA for every instance of this
     * class unless a subclass overrides it.
     */
    public ETEnumSourceType getType() {
        return ETEnumSourceType.ORACLESGA;
    }

    public IStatementContainer getStatement() {
        return (IStatementContainer) eGet(ETTuningPackage.ET_ORACLE_SGA_SOURCE_TYPE__STATEMENT, true, true);
    }

    public void setStatement(IStatementContainer value) {
        eSet(ETTuningPackage.ET_ORACLE_SGA_SOURCE_TYPE__STATEMENT, value);
    }
}
