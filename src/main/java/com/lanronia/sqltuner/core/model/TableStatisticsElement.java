package com.lanronia.sqltuner.core.model;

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
}
