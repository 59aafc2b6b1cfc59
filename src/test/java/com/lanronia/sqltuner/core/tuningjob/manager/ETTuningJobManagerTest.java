/*
 * Drives ETTuningJobManager the way the editor does. setUp creates an empty job bound to
 * datasource "tuner" and schema public, and registers a listener that records the type of each
 * handler event. Adding sources, cloning and refreshing work through queued tasks, so each test
 * calls waitForTasks before it reads root cases, names or markers. tearDown disposes the manager
 * after every test.
 */
package com.lanronia.sqltuner.core.tuningjob.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.notify.Notification;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

/** Sources added to a job on the PostgreSQL datasource "tuner" become root cases, through the task queue. */
class ETTuningJobManagerTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own job and manager.
     */
    private ETTuningJobManager manager;

    /**
     * Events arrive from task threads while the test thread reads them. A copy-on-write list
     * allows containsAll and subList without locking.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();

    @BeforeEach
    void setUp() {
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        manager = new ETTuningJobManager(job);
        manager.setDatasourceUniqueIdentifier("tuner");
        manager.setSchemaForTuningJob("public");
        // Model notifications are ignored; only handler events are recorded.
        manager.addModelChangeListener(new IModelChangeListener() {
            @Override
            public void modelChanged(Notification notification) {
            }

            @Override
            public void handlerChanged(TuningJobControllerEvent event) {
                events.add(event.getEventType());
            }
        });
    }

    @AfterEach
    void tearDown() {
        // Runs after every test, also after a failed assertion.
        manager.dispose();
    }

    private void waitForTasks() throws InterruptedException {
        // Polls at most 600 times with 50 ms sleeps, about 30 seconds. The assertion after the
        // loop makes a task that never ends fail the test instead of letting later checks read a
        // half-built job.
        for (int i = 0; (i < 600) && manager.hasTasksInProcess(); i++) {
            Thread.sleep(50);
        }
        assertFalse(manager.hasTasksInProcess());
    }

    @Test
    void adHocSqlWithTwoStatementsBecomesTwoRootCases() throws Exception {
        // The ";\n" separator splits the text into two root cases. The semicolon is not part of
        // either statement, as the trimmed comparisons below show.
        manager.createAndAddSimpleNewSource("SQL", "SELECT relname FROM pg_class WHERE relkind = 'r';\n"
                + "SELECT count(*) FROM pg_namespace");
        waitForTasks();

        List<ETTuningCase> roots = manager.getRootCases();
        assertEquals(2, roots.size());
        assertEquals("SELECT relname FROM pg_class WHERE relkind = 'r'", roots.get(0).getStatement().trim());
        assertEquals("SELECT count(*) FROM pg_namespace", roots.get(1).getStatement().trim());
        // The case's schema comes from setSchemaForTuningJob in setUp.
        assertEquals("public", manager.getSchema(roots.get(1)));
        // The schema turns into a setup statement, with the schema name in double quotes.
        assertTrue(roots.get(0).getSetupStatements().contains("SET search_path TO \"public\""));
        // No markers, because the statement parses and has no bind variables.
        assertTrue(roots.get(0).getMarkers().isEmpty());
        assertTrue(manager.isDirty());
        // parsed, cost being computed, case done; then a text refresh tells when the case is refreshed
        assertTrue(events.containsAll(List.of(TuningJobControllerEvent.PARSING, TuningJobControllerEvent.ANALYZING,
                TuningJobControllerEvent.CASE_DONE)));
        // Refreshes only the second root, with a TEXT delta.
        manager.refreshCases(TuningCaseDeltaChangeEnum.TEXT, new ETTuningCase[] { roots.get(1) });
        waitForTasks();
        // Comparing the last four events means these four came in this order and nothing was
        // recorded after CASE_DONE.
        assertEquals(List.of(TuningJobControllerEvent.REFRESHING, TuningJobControllerEvent.REPARSING,
                TuningJobControllerEvent.CASE_REFRESHED, TuningJobControllerEvent.CASE_DONE), events.subList(events.size() - 4, events.size()));
    }

    @Test
    void sqlFileBecomesRootCasesNamedAfterTheFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("two.sql");
        // Two statements, so the names get suffixes (1) and (2) in statement order.
        Files.writeString(file, "SELECT 1;\nSELECT 2;\n");
        ETSQLFileSourceType type = ETTuningFactory.eINSTANCE.createETSQLFileSourceType();
        // This is Eclipse's Path, written out in full because java.nio.file.Path is imported.
        type.setPath(new org.eclipse.core.runtime.Path(file.toString()));
        manager.createAndAddNewSource(type);
        waitForTasks();

        List<ETTuningCase> roots = manager.getRootCases();
        assertEquals(List.of("two.sql (1)", "two.sql (2)"), List.of(roots.get(0).getName(), roots.get(1).getName()));
        assertEquals("SELECT 2", roots.get(1).getStatement().trim());
    }

    @Test
    void cloneRenameAndDeleteAsTheGridActionsCallThem() throws Exception {
        manager.createAndAddSimpleNewSource("SQL", "SELECT 1");
        waitForTasks();
        ETTuningCase original = manager.getRootCases().get(0);
        // The clone is added as another root and becomes index 1 after the original.
        manager.createAndAddClonedCase("Clone", original);
        waitForTasks();

        ETTuningCase clone = manager.getRootCases().get(1);
        assertEquals("SELECT 1", clone.getStatement().trim());
        // isValidName is false for a name in use. The check at 251 passes only after the rename
        // frees it, which shows the clone was named "Clone".
        assertFalse(manager.getNamingManager().isValidName(clone.getName()));
        manager.getNamingManager().modifyName(clone.getName(), "renamed");
        assertTrue(manager.getNamingManager().isValidName("Clone"));
        // Removing the original keeps the one source while the clone still exists. Removing the
        // clone as the last case empties the sources.
        manager.removeTuningCases(List.of(original));
        assertEquals(List.of(clone), manager.getRootCases());
        assertEquals(1, manager.getTuningJob().getSources().size());
        manager.removeTuningCases(List.of(clone));
        assertTrue(manager.getTuningJob().getSources().isEmpty());
    }

    @Test
    void statementThatDoesNotParseGetsASemanticMarker() throws Exception {
        // The first statement does not parse. The SEMANTIC marker stays on its own case, and the
        // valid second statement still becomes an unmarked root.
        manager.createAndAddSimpleNewSource("SQL", "SELECT FROM WHERE x;\nSELECT 1");
        waitForTasks();

        List<ETTuningCase> roots = manager.getRootCases();
        assertEquals(2, roots.size());
        assertTrue(TuningCaseUtils.containsMarkerType(roots.get(0), ETEnumMarkerType.SEMANTIC));
        assertFalse(TuningCaseUtils.containsMarkerType(roots.get(1), ETEnumMarkerType.SEMANTIC));
    }

    @Test
    void bindVariableWithoutValueIsMarked() throws Exception {
        // :name is given no value, so the case gets a bind variable named "name" and a
        // BIND_VARIABLE marker that carries the same name.
        manager.createAndAddSimpleNewSource("SQL", "SELECT relname FROM pg_class WHERE relname = :name AND relkind = 'r'");
        waitForTasks();

        ETTuningCase root = manager.getRootCases().get(0);
        assertEquals("name", root.getBindVariables().get(0).getName());
        assertEquals("name", TuningCaseUtils.getCaseMarkers(root, ETEnumMarkerType.BIND_VARIABLE).get(0).getVariableName());
    }
}
