/*
 * Table statistics node: the datasource id, status, modification status and the access and
 * monitoring flags are reflective features, and the modification elements form a reflective list.
 * Two plain maps, one for statistics values and one for modification values, sit beside them.
 * getValueForModification reads only this element's own modification map, not the maps of the
 * listed elements.
 */
package com.lanronia.sqltuner.core.model.impl;

import java.util.HashMap;
import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatistics;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableModification;

import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.TableModificationElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link TableStatisticsElement}; the features live in the reflective settings. */
public class TableStatisticsElementImpl extends ETModelObjectImpl implements TableStatisticsElement {

    protected TableStatisticsElementImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.TABLE_STATISTICS_ELEMENT);
    }

    public String getDatasourceID() {
        return (String) eGet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__DATASOURCE_ID, true, true);
    }

    public void setDatasourceID(String value) {
        eSet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__DATASOURCE_ID, value);
    }

    public String getStatus() {
        return (String) eGet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__STATUS, true, true);
    }

    public void setStatus(String value) {
        eSet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__STATUS, value);
    }

    public String getModificationStatus() {
        return (String) eGet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__MODIFICATION_STATUS, true, true);
    }

    public void setModificationStatus(String value) {
        eSet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__MODIFICATION_STATUS, value);
    }

    public boolean isCanAccessStatistics() {
        // Unboxes the feature value, so eGet must give a non-null Boolean; isMonitoring follows
        // the same rule.
        return (Boolean) eGet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__CAN_ACCESS_STATISTICS, true, true);
    }

    public void setCanAccessStatistics(boolean value) {
        eSet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__CAN_ACCESS_STATISTICS, value);
    }

    public boolean isMonitoring() {
        return (Boolean) eGet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__MONITORING, true, true);
    }

    public void setMonitoring(boolean value) {
        eSet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__MONITORING, value);
    }

    @SuppressWarnings("unchecked")
    public EList<TableModificationElement> getModificationMapList() {
        // Unchecked cast of the list feature, with proxies resolved.
        return (EList<TableModificationElement>) eGet(ETTuningPackage.TABLE_STATISTICS_ELEMENT__MODIFICATION_MAP_LIST, true, true);
    }

    public int getModificationListSize() {
        // Counted from the list on each call with no cached value; an empty list gives 0.
        return getModificationMapList().size();
    }

    /**
     * Both maps live outside the reflective settings, so eGet and eSet don't reach them; the
     * getters hand out the maps themselves.
     */
    private final Map<EnumStatistics, Object> statisticMap = new HashMap<EnumStatistics, Object>();

    private final Map<EnumTableModification, Object> modification = new HashMap<EnumTableModification, Object>();

    public Map<EnumStatistics, Object> getStatisticMap() {
        return statisticMap;
    }

    public Map<EnumTableModification, Object> getModification() {
        return modification;
    }

    public String getValueForModification(EnumTableModification kind) {
        // Null when the kind is absent or mapped to null, otherwise the value's toString; an
        // Integer 42 gives "42".
        Object value = modification.get(kind);
        return value == null ? null : value.toString();
    }
}
