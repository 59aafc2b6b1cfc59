package com.lanronia.sqltuner.core.outlines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.outlines.script.OutlineScriptBuilder;

class OutlineScriptBuilderTest {

    @Test
    void hintedChildPlanGoesToTheOriginalStatementsOutline() {
        ETTuningCase root = ETTuningFactory.eINSTANCE.createETTuningCase();
        root.setStatement("SELECT * FROM EMP WHERE DEPTNO = 10;");
        ETTuningCase child = ETTuningFactory.eINSTANCE.createETTuningCase();
        child.setHintType(EnumHintType.FIRST_ROWS);
        child.setStatement(EnumHintType.FIRST_ROWS.applyTo(root.getStatement(), "10"));
        root.getChildrenCases().add(child);
        assertTrue(OutlinesUtil.shouldApply(child));

        String swap = "DECODE(OL_NAME, 'EMP_OUTLINE_H', 'EMP_OUTLINE', 'EMP_OUTLINE', 'EMP_OUTLINE_H')";
        String both = " IN ('EMP_OUTLINE', 'EMP_OUTLINE_H');\n";
        assertEquals("ALTER SESSION SET CURRENT_SCHEMA = HR;\n"
                + "CREATE OR REPLACE OUTLINE EMP_OUTLINE FOR CATEGORY TUNING ON SELECT * FROM EMP WHERE DEPTNO = 10;\n"
                + "CREATE OR REPLACE OUTLINE EMP_OUTLINE_H FOR CATEGORY TUNING ON SELECT /*+ FIRST_ROWS(10) */ * FROM EMP WHERE DEPTNO = 10;\n"
                + "UPDATE OUTLN.OL$HINTS SET OL_NAME = " + swap + " WHERE OL_NAME" + both
                + "UPDATE OUTLN.OL$ o SET HINTCOUNT = (SELECT h.HINTCOUNT FROM OUTLN.OL$ h WHERE h.OL_NAME = "
                + swap.replace("(OL_NAME", "(o.OL_NAME") + ") WHERE o.OL_NAME" + both
                + "COMMIT;\n"
                + "DROP OUTLINE EMP_OUTLINE_H;\n",
                new OutlineScriptBuilder().getScript("emp_outline", "tuning", "ds", "HR", root.getStatement(), child.getStatement()));
    }

    @Test
    void defaultCategoryIsLeftOutAndQuotedNamesKeepTheirCase() {
        String script = new OutlineScriptBuilder().getScript("\"EmpOl\"", "DEFAULT", "ds", null, "SELECT 1 FROM DUAL", "SELECT /*+ RULE */ 1 FROM DUAL");
        assertTrue(script.startsWith("CREATE OR REPLACE OUTLINE \"EmpOl\" ON SELECT 1 FROM DUAL;\n"), script);
        assertTrue(script.endsWith("DROP OUTLINE \"EmpOl_H\";\n"), script);
        ETTuningCase sqlServerHinted = ETTuningFactory.eINSTANCE.createETTuningCase();
        sqlServerHinted.setHintType(EnumHintType.HASH_JOIN);
        assertFalse(OutlinesUtil.shouldApply(sqlServerHinted));
    }
}
