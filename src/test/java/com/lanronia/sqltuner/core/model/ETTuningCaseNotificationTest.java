/*
 * Records the feature id of each notification that a tuning case sends while ten of its features
 * are changed once each in a fixed order. It then compares the recorded sequence with the ids that
 * the results grid compares against.
 */
package com.lanronia.sqltuner.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.junit.jupiter.api.Test;

/** The results grid reacts to a case's changes by raw feature id; the model must give the ids it compares. */
class ETTuningCaseNotificationTest {

    @Test
    void caseChangesCarryTheFeatureIdsTheResultsGridCompares() {
        ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        List<Integer> ids = new ArrayList<Integer>();
        tuningCase.eAdapters().add(new AdapterImpl() {
            @Override
            public void notifyChanged(Notification notification) {
                // the UI asks with the value's class (TuningResultsNotificationHandler.isUpdateRequired)
                ids.add(notification.getFeatureID(Boolean.class));
            }
        });
        // Each change below sends one notification, so the list gains one id per change in call
        // order.
        tuningCase.setName("case 1");
        tuningCase.setCost(Float.valueOf(12.5f));
        tuningCase.setProcessed(true);
        tuningCase.setValid(true);
        tuningCase.setTransformable(true);
        tuningCase.setExecutionState(ETEnumCaseExecution.EXECUTED);
        tuningCase.setSelected(true);
        // Adding to the markers list and putting into the statistics map also notify, and each
        // adds one id.
        tuningCase.getMarkers().add(ETTuningFactory.eINSTANCE.createCaseMarker());
        tuningCase.getStatistics().put(ETEnumExecutionMetrics.ELAPSED_TIME, BigDecimal.ONE);
        tuningCase.setIndexOptimizationState(ETEnumIndexOptimizationState.INDEXES_SUGGESTED);

        // In call order the expected ids are: name 1, cost 7, processed 0, valid 10, transformable
        // 11, executionState 12, selected 13, markers 14, statistics 15 and indexOptimizationState
        // 17. Renumbering the model's features breaks this test.
        assertEquals(Arrays.asList(1, 7, 0, 10, 11, 12, 13, 14, 15, 17), ids);
    }
}
