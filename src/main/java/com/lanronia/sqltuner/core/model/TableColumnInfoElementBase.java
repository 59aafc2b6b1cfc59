package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** Statistics of a column, or one step of its histogram. */
public interface TableColumnInfoElementBase extends EObject {

    EList<TableColumnInfoElementBase> getSubElements();
}
