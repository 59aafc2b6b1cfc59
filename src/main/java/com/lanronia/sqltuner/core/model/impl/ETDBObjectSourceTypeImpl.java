/*
 * Implements the database object source kind: getType is fixed to DBOBJECT, while the object
 * identifier is stored through EMF's reflective eGet and eSet.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETDBObjectSourceType}; the features live in the reflective settings. */
public class ETDBObjectSourceTypeImpl extends ETTuningSourceTypeImpl implements ETDBObjectSourceType {

    protected ETDBObjectSourceTypeImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_DB_OBJECT_SOURCE_TYPE);
    }

    /**
     * Returns a constant rather than a stored feature, so the kind cannot drift from the class; a
     * source becomes another kind only by replacing this object.
     */
    public ETEnumSourceType getType() {
        return ETEnumSourceType.DBOBJECT;
    }

    public ObjectIdentifier getObjectIdentifier() {
        return (ObjectIdentifier) eGet(ETTuningPackage.ET_DB_OBJECT_SOURCE_TYPE__OBJECT_IDENTIFIER, true, true);
    }

    public void setObjectIdentifier(ObjectIdentifier value) {
        eSet(ETTuningPackage.ET_DB_OBJECT_SOURCE_TYPE__OBJECT_IDENTIFIER, value);
    }
}
