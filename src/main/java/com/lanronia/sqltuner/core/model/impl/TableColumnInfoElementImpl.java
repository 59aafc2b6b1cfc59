package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link TableColumnInfoElement}; the features live in the reflective settings. */
public class TableColumnInfoElementImpl extends TableColumnInfoElementBaseImpl implements TableColumnInfoElement {

    protected TableColumnInfoElementImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT);
    }

    public int getDaysValue() {
        return (Integer) eGet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__DAYS_VALUE, true, true);
    }

    public void setDaysValue(int value) {
        eSet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__DAYS_VALUE, value);
    }

    public boolean isIndexed() {
        return (Boolean) eGet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__INDEXED, true, true);
    }

    public void setIndexed(boolean value) {
        eSet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__INDEXED, value);
    }
}
