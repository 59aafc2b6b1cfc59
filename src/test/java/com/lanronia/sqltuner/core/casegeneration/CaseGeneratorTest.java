/*
 * Exercises case generation against the CaseGenerationOptions singleton. One test turns on a
 * chosen set of options for an Oracle job and checks the hinted and session-setup children, one
 * checks how single hints are written into statements that already carry hints, and one asks a
 * PostgreSQL job for a cost. Every test that changes options relies on the after-each reset so
 * that the next test starts from the defaults.
 */
package com.lanronia.sqltuner.core.casegeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CaseGeneratorTest
{
    @AfterEach
    void restoreDefaults()
    {
        // The options singleton outlives each test, so both preferences and parameters are put
        // back to their defaults. Without this, a later test would inherit the three options
        // switched on below.
        CaseGenerationOptions.getInstance().setPreferences(CaseGenerationOptions.getInstance().getDefaultPreferences());
        CaseGenerationOptions.getInstance().setParameters(CaseGenerationOptions.getInstance().getDefaultParameters());
    }

    @Test
    void oracleJobGeneratesHintedAndSetUpCases()
    {
        // Starting with every default key switched off means only the three keys switched on next
        // can create cases, which makes the expected count of exactly 3 hold.
        Map<String, Boolean> prefs = new HashMap<String, Boolean>();
        for (String key : CaseGenerationOptions.getInstance().getDefaultPreferences().keySet())
        {
            prefs.put(key, Boolean.FALSE);
        }
        for (String key : Arrays.asList("FIRST_ROWS", "ORDERED", "OPTIMIZER_MODE_FIRST_ROWS_10"))
        {
            prefs.put(key, Boolean.TRUE);
        }
        CaseGenerationOptions.getInstance().setPreferences(prefs);
        // FIRST_ROWS.params supplies the hint's argument, so the hint is written as FIRST_ROWS(5).
        CaseGenerationOptions.getInstance().setParameters(Map.of("FIRST_ROWS.params", "5"));

        ETTuningCase root = rootCase("SELECT e.name FROM emp e WHERE e.deptno = :dept;");
        CaseGenerator.generate(manager(EnumServerType.ORACLE), root);

        List<ETTuningCase> children = root.getChildrenCases();
        assertEquals(3, children.size());
        // The children come in the order hinted cases, then the setup case. The hint comment goes
        // right after SELECT, and the statement's trailing semicolon is kept.
        assertEquals("SELECT /*+ FIRST_ROWS(5) */ e.name FROM emp e WHERE e.deptno = :dept;", children.get(0).getStatement());
        assertEquals(EnumHintType.FIRST_ROWS, children.get(0).getHintType());
        assertEquals("SELECT /*+ ORDERED */ e.name FROM emp e WHERE e.deptno = :dept;", children.get(1).getStatement());
        // The optimizer-mode option adds a case with the unchanged statement that sets the session
        // mode before the run and resets it to ALL_ROWS afterwards.
        ETTuningCase setup = children.get(2);
        assertEquals(root.getStatement(), setup.getStatement());
        assertEquals(List.of("ALTER SESSION SET optimizer_mode = FIRST_ROWS_10"), setup.getSetupStatements());
        assertEquals(List.of("ALTER SESSION SET optimizer_mode = ALL_ROWS"), setup.getCleanupStatements());
        // The generated case carries the root's bind variable, and its cost stays null because
        // generation does not compute one.
        assertEquals("dept", setup.getBindVariables().get(0).getName());
        assertNull(setup.getCost());
    }

    @Test
    void serverSyntaxOfHintsOnAlreadyHintedStatements()
    {
        // A SQL Server hint joins an existing OPTION clause after a comma, and the trailing
        // semicolon is dropped.
        assertEquals("SELECT a FROM t OPTION (MAXDOP 1, HASH JOIN)",
                EnumHintType.HASH_JOIN.applyTo("SELECT a FROM t OPTION (MAXDOP 1);", null));
        // An Oracle hint goes in front of the hints already in the comment; the leading line
        // comment and the lower-case keywords are kept.
        assertEquals("-- q\nselect /*+ ALL_ROWS ORDERED */ a from t",
                EnumHintType.ALL_ROWS.applyTo("-- q\nselect /*+ ORDERED */ a from t", null));
        // OPTIMIZE FOR takes its row count from the second argument; the other calls pass null
        // because their hints take no argument.
        assertEquals("SELECT a FROM t OPTIMIZE FOR 20 ROWS", EnumHintType.OPTIMIZE_FOR_ROWS.applyTo("SELECT a FROM t", "20"));
    }

    @Test
    void postgresCaseGetsCostFromExplain()
    {
        ETTuningCase root = rootCase("SELECT g FROM generate_series(1, 1000) g WHERE g > :lim");
        CaseGenerator.updateCost(manager(EnumServerType.POSTGRESQL), root);
        // The cost is put into the failure message so that a null or zero value shows up in the
        // report.
        assertTrue(root.getCost() != null && root.getCost() > 0, "cost " + root.getCost());
    }

    /**
     * Builds a manager around a new, unsaved job whose datasource id is "tuner"; the server type
     * chooses the hint syntax and the cost source.
     */
    static ETTuningJobManager manager(EnumServerType serverType)
    {
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        job.setDatasourceID("tuner");
        job.setServerType(serverType);
        return new ETTuningJobManager(job);
    }

    private static ETTuningCase rootCase(String sql)
    {
        ETTuningCase root = ETTuningFactory.eINSTANCE.createETTuningCase();
        root.setName("root");
        root.setStatement(sql);
        ETBindVariable variable = ETTuningFactory.eINSTANCE.createETBindVariable();
        // The variable's name follows the placeholder in the statement, giving dept for the Oracle
        // query and lim otherwise. Its value 10 is stored as a string with the type integer.
        variable.setName(sql.contains(":dept") ? "dept" : "lim");
        variable.setType("integer");
        variable.setValue("10");
        root.getBindVariables().add(variable);
        return root;
    }
}
