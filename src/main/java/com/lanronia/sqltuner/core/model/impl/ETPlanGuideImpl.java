/*
 * Implements a plan guide entry with two storage styles: the string and flag properties go through
 * EMF's reflective eGet and eSet with ETTuningPackage feature IDs, while the plan guide type sits
 * in an ordinary Java field. Values set through eSet take part in EMF change notification; the
 * type does not, since its setter only assigns the field.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.planguides.EnumPlanGuideType;

import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETPlanGuide}; the features live in the reflective settings. */
public class ETPlanGuideImpl extends ETModelObjectImpl implements ETPlanGuide {

    protected ETPlanGuideImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_PLAN_GUIDE);
    }

    public String getName() {
        return (String) eGet(ETTuningPackage.ET_PLAN_GUIDE__NAME, true, true);
    }

    public void setName(String value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__NAME, value);
    }

    public String getSqlStatement() {
        return (String) eGet(ETTuningPackage.ET_PLAN_GUIDE__SQL_STATEMENT, true, true);
    }

    public void setSqlStatement(String value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__SQL_STATEMENT, value);
    }

    public String getModuleOrBatch() {
        return (String) eGet(ETTuningPackage.ET_PLAN_GUIDE__MODULE_OR_BATCH, true, true);
    }

    public void setModuleOrBatch(String value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__MODULE_OR_BATCH, value);
    }

    public String getParams() {
        return (String) eGet(ETTuningPackage.ET_PLAN_GUIDE__PARAMS, true, true);
    }

    public void setParams(String value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__PARAMS, value);
    }

    public String getHints() {
        return (String) eGet(ETTuningPackage.ET_PLAN_GUIDE__HINTS, true, true);
    }

    public void setHints(String value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__HINTS, value);
    }

    public String getValidationMsg() {
        return (String) eGet(ETTuningPackage.ET_PLAN_GUIDE__VALIDATION_MSG, true, true);
    }

    public void setValidationMsg(String value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__VALIDATION_MSG, value);
    }

    /**
     * Disabled and dropped are stored boxed; the cast to Boolean followed by unboxing gives the
     * primitive result.
     */
    public boolean isDisabled() {
        return (Boolean) eGet(ETTuningPackage.ET_PLAN_GUIDE__DISABLED, true, true);
    }

    public void setDisabled(boolean value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__DISABLED, value);
    }

    public boolean isDropped() {
        return (Boolean) eGet(ETTuningPackage.ET_PLAN_GUIDE__DROPPED, true, true);
    }

    public void setDropped(boolean value) {
        eSet(ETTuningPackage.ET_PLAN_GUIDE__DROPPED, value);
    }

    /**
     * Plain field outside the reflective settings, starting at OBJECT; a new plan guide reports
     * that type until setType is called.
     */
    private EnumPlanGuideType type = EnumPlanGuideType.OBJECT;

    public EnumPlanGuideType getType() {
        return type;
    }

    /**
     * Assigns the field directly with no eSet, so no EMF notification fires, and null is stored as
     * given.
     */
    public void setType(EnumPlanGuideType value) {
        type = value;
    }
}
