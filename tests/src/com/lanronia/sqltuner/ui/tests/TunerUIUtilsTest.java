/*
 * Checks what processCustomCaseChanges makes of edited case text. Each test starts from a case
 * that holds a statement and an old SEMANTIC marker, so every result also shows whether that
 * marker is kept. A single valid statement clears the markers and reformats the text. Two
 * statements, or a syntax error, each leave exactly one SEMANTIC marker in place of the old one.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.ui.ETMessages;
import com.lanronia.sqltuner.ui.TunerUIUtils;

/** Statements are formatted with the SQL editor's settings, and an edited case is re-parsed. */
public class TunerUIUtilsTest {

    @Test
    public void oneDmlStatementReinitialisesTheCase() {
        ETTuningCase tuningCase = editedCase();
        // The expected text breaks each clause onto its own line with a two-space indent; the
        // display text reads "SELECT emp" and the state is NON_OPTIMIZABLE.
        TunerUIUtils.processCustomCaseChanges(tuningCase, null, "select ename from emp", true);
        assertTrue(tuningCase.getMarkers().isEmpty());
        assertEquals("select\n  ename\nfrom\n  emp", tuningCase.getStatement());
        assertEquals("SELECT emp", tuningCase.getDisplayText());
        assertEquals(ETEnumOptimizationState.NON_OPTIMIZABLE, tuningCase.getOptimizationState());
    }

    @Test
    public void twoStatementsGiveASemanticMarker() {
        ETTuningCase tuningCase = editedCase();
        // Two statements in one edit are rejected with the TunerUIUtils_3 message in place of the
        // old marker.
        TunerUIUtils.processCustomCaseChanges(tuningCase, null, "select 1 from dual; select 2 from dual", true);
        CaseMarker marker = onlyMarker(tuningCase);
        assertEquals(ETMessages.TunerUIUtils_3, marker.getMessage());
    }

    @Test
    public void aSyntaxErrorGivesASemanticMarkerWithTheParserMessage() {
        ETTuningCase tuningCase = editedCase();
        // "form" in place of "from" is a syntax error; the marker holds the parser's message,
        // which names "emp", and the display text becomes TunerUIUtils_6.
        TunerUIUtils.processCustomCaseChanges(tuningCase, null, "select ename form emp", true);
        CaseMarker marker = onlyMarker(tuningCase);
        assertTrue(marker.getMessage().contains("emp"), marker.getMessage());
        assertEquals(ETMessages.TunerUIUtils_6, tuningCase.getDisplayText());
    }

    /**
     * The marker text "old" lets a test tell a stale marker from a new one.
     */
    private static ETTuningCase editedCase() {
        ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        tuningCase.setStatement("select 0 from dual");
        CaseMarker old = ETTuningFactory.eINSTANCE.createCaseMarker();
        old.setType(ETEnumMarkerType.SEMANTIC);
        old.setMessage("old");
        tuningCase.getMarkers().add(old);
        return tuningCase;
    }

    private static CaseMarker onlyMarker(ETTuningCase tuningCase) {
        // Exactly one marker must remain, so the old one has to have been replaced rather than
        // added to.
        assertEquals(1, tuningCase.getMarkers().size());
        CaseMarker marker = tuningCase.getMarkers().get(0);
        assertEquals(ETEnumMarkerType.SEMANTIC, marker.getType());
        return marker;
    }
}
