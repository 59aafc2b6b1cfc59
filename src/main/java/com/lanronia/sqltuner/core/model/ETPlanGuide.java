/*
 * Declares the EMF model object for a plan guide: name, statement, module or batch, parameters,
 * hints and a validation message as strings, disabled and dropped flags, and a plan guide type.
 */
package com.lanronia.sqltuner.core.model;

import com.lanronia.sqltuner.core.planguides.EnumPlanGuideType;

import org.eclipse.emf.ecore.EObject;

/** A SQL Server plan guide found for a case. */
public interface ETPlanGuide extends EObject {

    String getName();

    void setName(String value);

    String getSqlStatement();

    void setSqlStatement(String value);

    String getModuleOrBatch();

    void setModuleOrBatch(String value);

    String getParams();

    void setParams(String value);

    String getHints();

    void setHints(String value);

    String getValidationMsg();

    void setValidationMsg(String value);

    boolean isDisabled();

    void setDisabled(boolean value);

    boolean isDropped();

    void setDropped(boolean value);

    /**
     * The implementation keeps the type in a plain field rather than passing it through eSet like
     * the other properties.
     */
    EnumPlanGuideType getType();

    void setType(EnumPlanGuideType value);
}
