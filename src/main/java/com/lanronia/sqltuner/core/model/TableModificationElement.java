package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The DML counts of a table (or of one of its partitions) since its statistics were gathered. */
public interface TableModificationElement extends EObject {

    EList<TableModificationElement> getSubElements();
}
