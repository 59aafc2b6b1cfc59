/*
 * Declares the EMF model object for a stored outline: its name, category and hint text, plus
 * enabled and dropped flags, each with a getter and setter.
 */
package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.ecore.EObject;

/** An Oracle stored outline found for a case. */
public interface ETOutline extends EObject {

    String getName();

    void setName(String value);

    String getCategory();

    void setCategory(String value);

    String getHints();

    void setHints(String value);

    boolean isEnabled();

    void setEnabled(boolean value);

    boolean isDropped();

    void setDropped(boolean value);
}
