/*
 * Exercises case execution on a live PostgreSQL table through ExecuteCasesAction, the results
 * grid's context menu and the page's cancel button. prepare builds the shared fixture: a 50-row
 * table, a job with two root cases each given one child, and the page set to two repetitions with
 * the row-count check on. execute runs every case of it and waits until the manager's execution
 * job reports a result. The helpers sql, field, child, execute and closeAndDrop are
 * package-visible, and the other UI tests reuse them for the same fixture and cleanup.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqltuner.core.casegeneration.CaseGenerator;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningCaseDeltaChangeEnum;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExecuteCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * Executing the cases of a PostgreSQL job fills each case's elapsed time and rows returned, and marks a case
 * whose rows differ in count from its original statement's.
 */
public class ExecuteCasesTest {

    @AfterEach
    public void cleanUp() throws Exception {
        closeAndDrop();
    }

    /**
     * Closes the editors before dropping the table, so no open job still runs statements on it;
     * other tests call it for the same cleanup.
     */
    static void closeAndDrop() throws Exception {
        LicensedEditor.closeAll();
        sql("drop table if exists execute_cases_test");
    }

    @Test
    public void executionFillsTheFiguresAndMarksADifferentRowCount() throws Exception {
        ETTuningJobManager manager = execute().getTuningJobManager();
        ETTuningCase all = manager.getRootCases().get(0);
        ETTuningCase some = manager.getRootCases().get(1);
        // Both roots and the child of "all" must end EXECUTED with an elapsed time; that child
        // returns the same 50 rows unsorted, so the row-count check lets it pass.
        for (ETTuningCase tuningCase : Arrays.asList(all, some, all.getChildrenCases().get(0))) {
            assertEquals(ETEnumCaseExecution.EXECUTED, tuningCase.getExecutionState(), tuningCase.getName());
            assertNotNull(tuningCase.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME), tuningCase.getName());
        }
        // generate_series(1, 50) filled 50 rows; "some" keeps ids 1 to 10, hence 10.
        assertEquals(new BigDecimal(50), all.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED));
        assertEquals(new BigDecimal(10), some.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED));
        ETTuningCase fewer = some.getChildrenCases().get(0);
        // The child of "some" adds "limit 5", so 5 rows against its parent's 10: with the
        // same-count check on, it ends FAILED and carries an EXECUTION_FAIL marker.
        assertEquals(ETEnumCaseExecution.FAILED, fewer.getExecutionState());
        assertTrue(TuningCaseUtils.containsMarkerType(fewer, ETEnumMarkerType.EXECUTION_FAIL));
    }

    @Test
    public void executingASelectedCaseExecutesItsParentToo() throws Exception {
        final ETTuningJobEditor editor = prepare();
        ETTuningJobManager manager = editor.getTuningJobManager();
        ETTuningCase fewer = manager.getRootCases().get(1).getChildrenCases().get(0);
        ETTuningResultsGridViewer viewer = ((ETTuningJobEditorResultsPage) editor.getActivePageInstance())
                .getCasesGridViewer();
        // Expanding first makes the child's row exist in the grid so it can be selected.
        viewer.expandAll();
        viewer.setSelection(new StructuredSelection(fewer), true);
        // The context menu item is found by its text, ETMessages.ResultsBaseGridViewer_14, and
        // sent a selection event, as a click would.
        for (MenuItem item : viewer.getGrid().getMenu().getItems()) {
            if (ETMessages.ResultsBaseGridViewer_14.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
        waitForExecution(manager);
        // its rows were compared with its parent's, which ran too; the other statement did not run
        assertEquals(ETEnumCaseExecution.FAILED, fewer.getExecutionState());
        assertEquals(ETEnumCaseExecution.EXECUTED, fewer.getParent().getExecutionState());
        // Root 0, "all", never ran, so its statistics map stays empty.
        assertTrue(manager.getRootCases().get(0).getStatistics().isEmpty());
    }

    @Test
    public void aBindValueOfAnotherTypeFailsItsCaseAndTheRunGoesOn() throws Exception {
        ETTuningJobEditor editor = prepare();
        ETTuningJobManager manager = editor.getTuningJobManager();
        // :maxid and :span are named bind variables; the wait for 4 roots covers the 2 from
        // prepare plus these 2, and indexes 2 and 3 below follow that creation order.
        manager.createAndAddSimpleNewSource("bound", "select name from execute_cases_test where id <= :maxid");
        manager.createAndAddSimpleNewSource("spanned",
                "select name from execute_cases_test where id <= extract(day from cast(:span as interval))");
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 4 && !manager.hasTasksInProcess()
                && manager.isTasksQueueEmpty(), 20000);
        ETTuningCase bound = manager.getRootCases().get(2);
        // "twenty" typed for an int4 variable, kept as text by the bind-variables editor
        ETBindVariable variable = bound.getBindVariables().get(0);
        // "twenty" cannot become an int4, so this case must fail with a marker message naming both
        // the variable and its type.
        variable.setType("int4");
        variable.setValue("twenty");
        // an interval's name holds "int", but its value stays text
        ETTuningCase spanned = manager.getRootCases().get(3);
        spanned.getBindVariables().get(0).setType("interval");
        spanned.getBindVariables().get(0).setValue("3 days");
        // VARIABLES_VALUE tells the manager the values of these two cases changed; the wait
        // afterwards lets the resulting tasks finish before execution starts.
        manager.refreshCases(TuningCaseDeltaChangeEnum.VARIABLES_VALUE, new ETTuningCase[] { bound, spanned });
        LicensedEditor.waitFor(() -> !manager.hasTasksInProcess() && manager.isTasksQueueEmpty(), 20000);
        LicensedEditor.settle();
        new ExecuteCasesAction(editor).run();
        waitForExecution(manager);
        assertEquals(ETEnumCaseExecution.FAILED, bound.getExecutionState());
        String message = TuningCaseUtils.getCaseMarkers(bound, ETEnumMarkerType.EXECUTION_FAIL).get(0).getMessage();
        assertTrue(message.contains("maxid") && message.contains("int4"), message);
        assertEquals(ETEnumCaseExecution.EXECUTED, spanned.getExecutionState());
        // extract(day from '3 days') is 3, so ids 1 to 3 give 3 rows.
        assertEquals(new BigDecimal(3), spanned.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED));
        // the children run after the roots
        assertEquals(ETEnumCaseExecution.EXECUTED, manager.getRootCases().get(0).getChildrenCases().get(0).getExecutionState());
    }

    @Test
    public void theStopButtonLeavesTheRunningCaseUnexecuted() throws Exception {
        ETTuningJobEditor editor = prepare();
        ETTuningJobManager manager = editor.getTuningJobManager();
        // pg_sleep(20) keeps this case running long enough to be stopped while still in EXECUTING.
        manager.createAndAddSimpleNewSource("slow", "select pg_sleep(20)");
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 3 && !manager.hasTasksInProcess()
                && manager.isTasksQueueEmpty(), 20000);
        ETTuningCase slow = manager.getRootCases().get(2);
        new ExecuteCasesAction(editor).run();
        LicensedEditor.waitFor(() -> slow.getExecutionState() == ETEnumCaseExecution.EXECUTING, 20000);
        LicensedEditor.settle();
        ((Control) field(editor.getActivePageInstance(), "cancelButton")).notifyListeners(SWT.MouseDown, new Event());
        waitForExecution(manager);
        // Stopping must not count the interrupted case as failed: it has neither the FAILED state
        // nor an EXECUTION_FAIL marker.
        assertNotEquals(ETEnumCaseExecution.FAILED, slow.getExecutionState());
        assertFalse(TuningCaseUtils.containsMarkerType(slow, ETEnumMarkerType.EXECUTION_FAIL));
    }

    /** Executes all cases of the {@link #prepare() prepared} job through the action the results page runs. */
    static ETTuningJobEditor execute() throws Exception {
        ETTuningJobEditor editor = prepare();
        new ExecuteCasesAction(editor).run();
        waitForExecution(editor.getTuningJobManager());
        return editor;
    }

    private static void waitForExecution(final ETTuningJobManager manager) {
        // The execution job exists once a run has started and its result turns non-null when the
        // run ends, so this waits for the whole run, within 20000 ms.
        LicensedEditor.waitFor(() -> manager.getExecutionJob() != null
                && manager.getExecutionJob().getResult() != null, 20000);
        LicensedEditor.settle();
    }

    /**
     * Opens a job on a new table with two root cases: "all" (sorted) with a child returning the same rows
     * unsorted, and "some" with a child returning fewer rows; each case is to run twice, with the same row
     * count checked.
     */
    private static ETTuningJobEditor prepare() throws Exception {
        // Dropping first keeps a table left by an earlier run from breaking the create; rows 1 to
        // 50 get the names "n1" to "n50".
        sql("drop table if exists execute_cases_test", "create table execute_cases_test (id int primary key, name varchar(20))",
                "insert into execute_cases_test select i, 'n' || i from generate_series(1, 50) i");
        SQLTunerUIPlugin.getDefault().getPreferenceStore().setValue("AUTO_CONNECT_DATASOURCE", true);
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        final ETTuningJobManager manager = editor.getTuningJobManager();
        manager.createAndAddSimpleNewSource("all", "select * from execute_cases_test order by name");
        manager.createAndAddSimpleNewSource("some", "select name from execute_cases_test where id <= 10");
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 2 && !manager.hasTasksInProcess()
                && manager.isTasksQueueEmpty(), 20000);
        // Children are added only once both roots exist and the manager is idle, because they hang
        // under the manager's root cases.
        child(manager, manager.getRootCases().get(0), "select * from execute_cases_test");
        child(manager, manager.getRootCases().get(1), "select name from execute_cases_test where id <= 10 limit 5");
        LicensedEditor.settle();

        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();
        ((Button) field(page, "sameCountCheck")).setSelection(true);
        ((Spinner) field(page, "repetitionsSpinner")).setSelection(2);
        return editor;
    }

    /** A child case of the root, selected for execution, as generation makes them. */
    static void child(ETTuningJobManager manager, ETTuningCase root, String statement) {
        ETTuningCase child = ETTuningFactory.eINSTANCE.createETTuningCase();
        child.setType(ETTuningCaseType.SIMPLE);
        // The name is the root's name plus its current child count, so the first child of "all" is
        // "all_0" and that of "some" is "some_0".
        child.setName(root.getName() + "_" + root.getChildrenCases().size());
        child.setStatement(statement);
        child.setSource(root.getSource());
        child.setSelected(true);
        // Selected and READY_TO_EXECUTE, the child joins the run like a generated case; updateCost
        // fills its cost through the manager before it is added under the root.
        child.setExecutionState(ETEnumCaseExecution.READY_TO_EXECUTE);
        CaseGenerator.updateCost(manager, child);
        root.getChildrenCases().add(child);
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the target's runtime class, not its superclasses, so the
        // field must be declared there; setAccessible lets a private field be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void sql(String... statements) throws Exception {
        // Each call opens a fresh connection and runs the statements in order on one Statement; a
        // failing statement throws and the rest are skipped, and try-with-resources closes both.
        try (Connection connection = ((ServerIdentifier) ETConfigurationManager.getDatasourcebyID(LicensedEditor.DATASOURCE)
                .getData()).openConnection(); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
