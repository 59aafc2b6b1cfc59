package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.ecore.EObject;

/** The kind of a case source; a plain instance stands for a custom source. */
public interface ETTuningSourceType extends EObject {

    /** The kind of source; it follows from the class. */
    ETEnumSourceType getType();
}
