/*
 * Checks through the host's contribution registry that one names contributor and one info
 * contributor are registered, then reads columns and a plan step from them. The names contributor
 * is asked once for each parser version. The info contributor is asked only after a tuning-job
 * editor is open.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.plan.core.model.PlanTableColumn;
import com.lanronia.powersql.plan.ui.contrib.ExtendedColumnContributions;
import com.lanronia.powersql.plan.ui.contrib.ExtendedColumnInfoContributor;
import com.lanronia.powersql.plan.ui.contrib.ExtendedColumnNamesContributor;

/** The host plan view finds the tuner's extra columns and asks the open tuning job for their values. */
public class PlanColumnsTest {

    @AfterEach
    public void closeEditors() {
        // Runs after each test, so an editor opened by one test is not still open in the next.
        LicensedEditor.closeAll();
    }

    @Test
    public void planViewGetsTheTunerColumnsAndPostgresqlKeepsNoLiveFigures() throws Exception {
        List<ExtendedColumnNamesContributor> names = ExtendedColumnContributions.getNamesContributors();
        List<ExtendedColumnInfoContributor> infos = ExtendedColumnContributions.getInfoContributors();
        assertEquals(1, names.size());
        assertEquals(1, infos.size());
        // The Oracle list must hold five columns, and the third one (index 2) is checked for its
        // label, right alignment and two decimals.
        List<PlanTableColumn> oracle = names.get(0).getExtendedTableColumnNames(EnumParserVersion.ORACLE_11);
        assertEquals(5, oracle.size());
        assertEquals("Elapsed Time (ms)", oracle.get(2).getColumnLabel());
        assertEquals("right", oracle.get(2).getAlign());
        assertEquals(2, oracle.get(2).getDecimalCount());
        assertTrue(names.get(0).getExtendedTableColumnNames(EnumParserVersion.POSTGRESQL).isEmpty());

        LicensedEditor.open(LicensedEditor.DATASOURCE);
        // With the editor open on the PostgreSQL datasource, plan step "1" still yields an empty
        // result, which is what the test name means by no live figures.
        assertTrue(infos.get(0).getExtendedPlanStep("1", LicensedEditor.DATASOURCE).isEmpty());
    }
}
