package com.lanronia.sqltuner.core.model;

import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableModification;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The DML counts of a table (or of one of its partitions) since its statistics were gathered. */
public interface TableModificationElement extends EObject {

    EList<TableModificationElement> getSubElements();

    /** The DML counts of this row, by kind. */
    Map<EnumTableModification, Object> getModification();
}
