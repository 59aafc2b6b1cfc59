/*
 * EMF node for table and column information. Its children come through the reflective sub-elements
 * feature, forming a tree, while the info values sit in a plain per-instance map keyed by
 * EnumTableColumnInfo.
 */
package com.lanronia.sqltuner.core.model.impl;

import java.util.HashMap;
import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableColumnInfo;

import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.TableColumnInfoElementBase;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link TableColumnInfoElementBase}; the features live in the reflective settings. */
public class TableColumnInfoElementBaseImpl extends ETModelObjectImpl implements TableColumnInfoElementBase {

    protected TableColumnInfoElementBaseImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT_BASE);
    }

    @SuppressWarnings("unchecked")
    public EList<TableColumnInfoElementBase> getSubElements() {
        // Unchecked cast of the feature value, with proxies resolved.
        return (EList<TableColumnInfoElementBase>) eGet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT_BASE__SUB_ELEMENTS, true, true);
    }

    /**
     * Kept outside the reflective settings, so eGet and eSet never reach it; values may be of any
     * type, null included.
     */
    private final Map<EnumTableColumnInfo, Object> infoMap = new HashMap<EnumTableColumnInfo, Object>();

    public Map<EnumTableColumnInfo, Object> getInfoMap() {
        return infoMap;
    }
}
