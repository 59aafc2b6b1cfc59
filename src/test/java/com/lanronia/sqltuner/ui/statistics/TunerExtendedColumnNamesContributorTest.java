package com.lanronia.sqltuner.ui.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.plan.core.model.PlanTableColumn;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J25: the plan grid gets the execution statistics columns for Oracle plans only. */
class TunerExtendedColumnNamesContributorTest {

    private final TunerExtendedColumnNamesContributor contributor = new TunerExtendedColumnNamesContributor();

    @Test
    void oraclePlansGetTheExecutionColumns() {
        List<PlanTableColumn> columns = contributor.getExtendedTableColumnNames(EnumParserVersion.ORACLE_11);
        assertEquals(5, columns.size());
        PlanTableColumn elapsed = columns.get(2);
        assertEquals("Elapsed Time (ms)", elapsed.getColumnLabel());
        assertEquals("right", elapsed.getAlign());
        assertEquals(2, elapsed.getDecimalCount());
        assertEquals("Execution Statistics", contributor.retrieveGroupName());
    }

    @Test
    void otherPlansGetNone() {
        assertTrue(contributor.getExtendedTableColumnNames(EnumParserVersion.POSTGRESQL).isEmpty());
    }
}
