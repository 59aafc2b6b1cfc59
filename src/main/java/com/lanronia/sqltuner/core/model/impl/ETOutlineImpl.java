/*
 * Implements a stored outline entry as reflective EMF accessors: each property maps to one
 * ETTuningPackage feature ID, read with eGet and written with eSet, and no field of this class
 * holds data. The two flags, enabled and dropped, are stored boxed and unboxed on read.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETOutline}; the features live in the reflective settings. */
public class ETOutlineImpl extends ETModelObjectImpl implements ETOutline {

    protected ETOutlineImpl() {
    }

    /**
     * Ties this class to the outline EClass; the feature IDs used below only have meaning against
     * it.
     */
    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_OUTLINE);
    }

    public String getName() {
        return (String) eGet(ETTuningPackage.ET_OUTLINE__NAME, true, true);
    }

    public void setName(String value) {
        eSet(ETTuningPackage.ET_OUTLINE__NAME, value);
    }

    public String getCategory() {
        return (String) eGet(ETTuningPackage.ET_OUTLINE__CATEGORY, true, true);
    }

    public void setCategory(String value) {
        eSet(ETTuningPackage.ET_OUTLINE__CATEGORY, value);
    }

    public String getHints() {
        return (String) eGet(ETTuningPackage.ET_OUTLINE__HINTS, true, true);
    }

    public void setHints(String value) {
        eSet(ETTuningPackage.ET_OUTLINE__HINTS, value);
    }

    /**
     * Casts to Boolean and then unboxes to the primitive return; setEnabled boxes the value back
     * into the setting.
     */
    public boolean isEnabled() {
        return (Boolean) eGet(ETTuningPackage.ET_OUTLINE__ENABLED, true, true);
    }

    public void setEnabled(boolean value) {
        eSet(ETTuningPackage.ET_OUTLINE__ENABLED, value);
    }

    public boolean isDropped() {
        return (Boolean) eGet(ETTuningPackage.ET_OUTLINE__DROPPED, true, true);
    }

    public void setDropped(boolean value) {
        eSet(ETTuningPackage.ET_OUTLINE__DROPPED, value);
    }
}
