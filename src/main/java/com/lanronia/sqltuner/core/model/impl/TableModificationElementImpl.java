/*
 * EMF node for table modifications. Its sub-elements come from the reflective feature, forming a
 * tree, and the modification values sit in a plain per-instance map keyed by
 * EnumTableModification.
 */
package com.lanronia.sqltuner.core.model.impl;

import java.util.HashMap;
import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableModification;

import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.TableModificationElement;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link TableModificationElement}; the features live in the reflective settings. */
public class TableModificationElementImpl extends ETModelObjectImpl implements TableModificationElement {

    protected TableModificationElementImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.TABLE_MODIFICATION_ELEMENT);
    }

    @SuppressWarnings("unchecked")
    public EList<TableModificationElement> getSubElements() {
        // Unchecked cast of the feature value, with proxies resolved.
        return (EList<TableModificationElement>) eGet(ETTuningPackage.TABLE_MODIFICATION_ELEMENT__SUB_ELEMENTS, true, true);
    }

    /**
     * Kept outside the reflective settings; values may be of any type or null, as HashMap allows.
     */
    private final Map<EnumTableModification, Object> modification = new HashMap<EnumTableModification, Object>();

    public Map<EnumTableModification, Object> getModification() {
        return modification;
    }
}
