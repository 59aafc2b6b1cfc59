package com.lanronia.sqltuner.core.tuningjob.impl;

import org.eclipse.osgi.util.NLS;

import com.lanronia.sqltuner.core.ETMessages;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

/** Checks a case's bind variables and marks the ones that cannot be used to run it. */
public class TuningCaseValidator {

    /**
     * Replaces the case's BIND_VARIABLE markers: one for each variable that has no value (and is not set
     * to null) or whose type the datasource does not know.
     */
    public void flagBindVariables(ETTuningCase tuningCase, String datasourceID) {
        tuningCase.getMarkers().removeAll(TuningCaseUtils.getCaseMarkers(tuningCase, ETEnumMarkerType.BIND_VARIABLE));
        for (ETBindVariable variable : tuningCase.getBindVariables()) {
            String message = null;
            if ((variable.getType() == null) || (TunerDatatypeUtils.getDatatypeByName(variable.getType(), datasourceID) == null)) {
                message = NLS.bind(ETMessages.TuningCaseValidator_0, variable.getName());
            } else if (!variable.isUseNull() && (variable.getValue() == null)) {
                message = NLS.bind(ETMessages.TuningCaseValidator_1, variable.getName());
            }
            if (message != null) {
                CaseMarker marker = ETTuningFactory.eINSTANCE.createCaseMarker();
                marker.setType(ETEnumMarkerType.BIND_VARIABLE);
                marker.setVariableName(variable.getName());
                marker.setMessage(message);
                tuningCase.getMarkers().add(marker);
            }
        }
    }
}
