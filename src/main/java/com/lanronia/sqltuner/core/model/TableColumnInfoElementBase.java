package com.lanronia.sqltuner.core.model;

import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableColumnInfo;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** Statistics of a column, or one step of its histogram. */
public interface TableColumnInfoElementBase extends EObject {

    EList<TableColumnInfoElementBase> getSubElements();

    /** The column's (or histogram step's) statistics read from the server, by kind. */
    Map<EnumTableColumnInfo, Object> getInfoMap();
}
