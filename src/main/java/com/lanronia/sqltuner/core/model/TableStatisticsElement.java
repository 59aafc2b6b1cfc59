package com.lanronia.sqltuner.core.model;

import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatistics;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableModification;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The statistics of a table used by a case. */
public interface TableStatisticsElement extends EObject {

    String getDatasourceID();

    void setDatasourceID(String value);

    String getStatus();

    void setStatus(String value);

    String getModificationStatus();

    void setModificationStatus(String value);

    boolean isCanAccessStatistics();

    void setCanAccessStatistics(boolean value);

    boolean isMonitoring();

    void setMonitoring(boolean value);

    EList<TableModificationElement> getModificationMapList();

    /** The number of modification rows (the table row has children when it is above 0). */
    int getModificationListSize();

    /** The table's statistics read from the server, by statistic. */
    Map<EnumStatistics, Object> getStatisticMap();

    /** The table's own DML counts since its statistics were gathered (its partitions are in the list). */
    Map<EnumTableModification, Object> getModification();

    /** The table's own count of that kind, or null. */
    String getValueForModification(EnumTableModification modification);
}
