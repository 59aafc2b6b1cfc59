/*
 * Tests the HTML report end to end. The manager on datasource "tuner" gets a root case from ad hoc
 * SQL, a clone of it, and two hand-made children of the root with costs above and below the
 * root's. After those four cases run, the report is written twice: once with no category filtered
 * and once with worse-plan-cost cases left out. The checks cover the datasource cell, one heading
 * and row per executed root, escaping, and which case is marked as the winner.
 */
package com.lanronia.sqltuner.reporting.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.reporting.util.TuningReportsUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The report of a job on the PostgreSQL datasource "tuner" with an executed case, its clone and two children. */
class TuningJobReportActionTest {

    /**
     * generate_series(1, 20) with g < 5 keeps 1 to 4, which is where the "<td>4</td>" row count
     * comes from. The < also checks that the report escapes it as &lt;.
     */
    private static final String SQL = "SELECT g FROM generate_series(1, 20) g WHERE g < 5";

    @Test
    void reportListsTheExecutedCasesWithTheirFiguresAndLeavesOutFilteredCategories(@TempDir Path dir) throws Exception {
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        job.setName("report job");
        ETTuningJobManager manager = new ETTuningJobManager(job);
        try {
            manager.setDatasourceUniqueIdentifier("tuner");
            // Waits for the queued parse so that the root exists at index 0 before it is cloned.
            manager.createAndAddSimpleNewSource("SQL", SQL);
            waitForTasks(manager);
            ETTuningCase root = manager.getRootCases().get(0);
            manager.createAndAddClonedCase("{0} clone", root);
            waitForTasks(manager);
            ETTuningCase clone = manager.getRootCases().get(1);
            // Costs are set directly rather than computed. With a root cost of 10, worse gets 110
            // and cheaper gets 5.
            ETTuningCase worse = newChild(root, "worse", root.getCost() + 100);
            ETTuningCase cheaper = newChild(root, "cheaper", root.getCost() / 2);
            manager.executeCases(List.of(), List.of(root, worse, cheaper, clone), 10, 1, true, false);
            // join blocks until the execution job ends, so every figure is in place before the
            // report is written.
            manager.getExecutionJob().join();

            // A null category list filters nothing.
            TuningReportsUtil.updateFilteredCases(manager, null);
            String all = Files.readString(TuningJobReportAction.writeReport(manager, "Report", true, dir.toFile()).toPath());
            assertTrue(all.contains("<td>tuner</td>"), all);
            for (ETTuningCase tuningCase : List.of(root, clone)) {
                MetricFormat metrics = new MetricFormat(tuningCase);
                assertTrue(all.contains("<h2>" + tuningCase.getName() + "</h2>"), all);
                // Row layout: name, escaped statement, cost, elapsed time formatted as by
                // MetricFormat, then the row count.
                assertTrue(all.contains("<td>" + tuningCase.getName() + "</td><td>SELECT g FROM generate_series(1, 20) g WHERE g &lt; 5</td><td>"
                        + tuningCase.getCost() + "</td><td>" + metrics.format(ETEnumExecutionMetrics.ELAPSED_TIME) + "</td><td>4</td>"), all);
            }
            assertTrue(all.contains("<td>worse</td>"), all);
            // the winner is the cheaper child, the only case of either tree below its root's cost
            assertTrue(all.matches("(?s).*<tr><td>cheaper</td>[^\n]*<td>Yes</td></tr>.*") && all.split("Yes").length == 2, all);

            // Filtering the worse-plan-cost category drops the worse child but keeps the cheaper
            // child and the clone.
            TuningReportsUtil.updateFilteredCases(manager, List.of(EnumTuningCaseCategory.WORSE_PLAN_COST_TUNING_CASES));
            String filtered = Files.readString(TuningJobReportAction.writeReport(manager, "Report", true, dir.toFile()).toPath());
            assertFalse(filtered.contains("<td>worse</td>"), filtered);
            assertTrue(filtered.contains("<td>cheaper</td>") && filtered.contains("<h2>" + clone.getName() + "</h2>"), filtered);
        } finally {
            // In finally, so the manager is disposed even when an assertion fails.
            manager.dispose();
        }
    }

    /**
     * Adds the child straight to the root's children, outside the manager. Its statement differs
     * from the root's only by ORDER BY.
     */
    private static ETTuningCase newChild(ETTuningCase root, String name, float cost) {
        ETTuningCase child = ETTuningFactory.eINSTANCE.createETTuningCase();
        child.setName(name);
        child.setStatement(SQL + " ORDER BY g");
        child.setCost(cost);
        root.getChildrenCases().add(child);
        return child;
    }

    /**
     * Bounded at 600 polls of 50 ms, about 30 seconds.
     */
    private static void waitForTasks(ETTuningJobManager manager) throws InterruptedException {
        for (int i = 0; (i < 600) && manager.hasTasksInProcess(); i++) {
            Thread.sleep(50);
        }
    }
}
