/*
 * Checks the outline script built for a quoted name in the DEFAULT category, and checks that a
 * case carrying a SQL Server hint gets no outline.
 */
package com.lanronia.sqltuner.core.outlines;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.outlines.script.OutlineScriptBuilder;

class OutlineScriptBuilderTest {

    @Test
    void defaultCategoryIsLeftOutAndQuotedNamesKeepTheirCase() {
        String script = new OutlineScriptBuilder().getScript("\"EmpOl\"", "DEFAULT", "ds", null, "SELECT 1 FROM DUAL", "SELECT /*+ RULE */ 1 FROM DUAL");
        // No category clause is expected for DEFAULT, and the quoted name keeps its mixed case.
        assertTrue(script.startsWith("CREATE OR REPLACE OUTLINE \"EmpOl\" ON SELECT 1 FROM DUAL;\n"), script);
        // The script ends by dropping a helper outline whose name is the given name with _H added
        // inside the quotes.
        assertTrue(script.endsWith("DROP OUTLINE \"EmpOl_H\";\n"), script);
        ETTuningCase sqlServerHinted = ETTuningFactory.eINSTANCE.createETTuningCase();
        sqlServerHinted.setHintType(EnumHintType.HASH_JOIN);
        // HASH_JOIN produces SQL Server OPTION syntax, and OutlinesUtil.shouldApply rejects it.
        assertFalse(OutlinesUtil.shouldApply(sqlServerHinted));
    }
}
