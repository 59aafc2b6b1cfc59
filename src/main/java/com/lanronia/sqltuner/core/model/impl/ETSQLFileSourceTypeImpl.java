/*
 * Gives a SQL-file source type its stored path and last-modified time through the reflective
 * feature store, while its kind is fixed in code rather than stored.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETSQLFileSourceType}; the features live in the reflective settings. */
public class ETSQLFileSourceTypeImpl extends ETTuningSourceTypeImpl implements ETSQLFileSourceType {

    protected ETSQLFileSourceTypeImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_SQL_FILE_SOURCE_TYPE);
    }

    public IPath getPath() {
        return (IPath) eGet(ETTuningPackage.ET_SQL_FILE_SOURCE_TYPE__PATH, true, true);
    }

    public void setPath(IPath value) {
        eSet(ETTuningPackage.ET_SQL_FILE_SOURCE_TYPE__PATH, value);
    }

    public long getLastModified() {
        // The package types lastModified as ELong, so an unset value reads as the primitive
        // default 0 and the unboxing cast does not meet null.
        return (Long) eGet(ETTuningPackage.ET_SQL_FILE_SOURCE_TYPE__LAST_MODIFIED, true, true);
    }

    public void setLastModified(long value) {
        eSet(ETTuningPackage.ET_SQL_FILE_SOURCE_TYPE__LAST_MODIFIED, value);
    }

    public ETEnumSourceType getType() {
        // Not a feature: every instance reports SQLFILE whatever its stored values are.
        return ETEnumSourceType.SQLFILE;
    }
}
