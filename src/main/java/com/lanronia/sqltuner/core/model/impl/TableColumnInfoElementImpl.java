/*
 * Column-level info node that adds a days value and an indexed flag, stored as reflective
 * features, to the base tree. Statistics status, histogram type, skew condition and skew scale are
 * plain private fields that start at NONE or empty. They change only through their setters and the
 * returned skew map.
 */
package com.lanronia.sqltuner.core.model.impl;

import java.util.EnumMap;
import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumColumnStatisticsStatus;
import com.lanronia.sqltuner.core.viewstatistics.EnumHistogramType;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewScale;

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
        // Casts and unboxes, so eGet must yield a non-null Integer for this feature.
        return (Integer) eGet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__DAYS_VALUE, true, true);
    }

    public void setDaysValue(int value) {
        eSet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__DAYS_VALUE, value);
    }

    public boolean isIndexed() {
        // Same unboxing rule as the days value: the feature needs a non-null Boolean.
        return (Boolean) eGet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__INDEXED, true, true);
    }

    public void setIndexed(boolean value) {
        eSet(ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT__INDEXED, value);
    }

    /**
     * Starts at NONE, so a new element never reports null; the setter takes null unchecked, and
     * after that the getter returns null.
     */
    private EnumColumnStatisticsStatus statisticsStatus = EnumColumnStatisticsStatus.NONE;

    private EnumHistogramType columnHistogramType = EnumHistogramType.NONE;

    private EnumSkewConditionType conditionType = EnumSkewConditionType.NONE;

    /**
     * EnumMap iterates in EnumSkewScale declaration order and throws NullPointerException on a
     * null key.
     */
    private final Map<EnumSkewScale, Integer> skewScale = new EnumMap<EnumSkewScale, Integer>(EnumSkewScale.class);

    public EnumColumnStatisticsStatus getStatisticsStatus() {
        return statisticsStatus;
    }

    public void setStatisticsStatus(EnumColumnStatisticsStatus value) {
        statisticsStatus = value;
    }

    public EnumHistogramType getColumnHistogramType() {
        return columnHistogramType;
    }

    public void setColumnHistogramType(EnumHistogramType value) {
        columnHistogramType = value;
    }

    public EnumSkewConditionType getConditionType() {
        return conditionType;
    }

    public void setConditionType(EnumSkewConditionType value) {
        conditionType = value;
    }

    /**
     * Returns the map itself, so a caller's puts change this element.
     */
    public Map<EnumSkewScale, Integer> getSkewScale() {
        return skewScale;
    }
}
