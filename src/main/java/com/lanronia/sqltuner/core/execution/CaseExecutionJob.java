/*
 * Runs a batch of tuning cases one after another in a background job, then judges each child case
 * against the root of its tree. run orders the cases by depth and executes each through execute.
 * execute borrows a pooled connection, times the repeated runs and records the statistics. After
 * all cases have run, run calls checkRows and rank on the children that executed. Row hashes
 * gathered during execution are kept in rowHashes for the later order check. The statement in
 * flight is published in currentStatement so that a cancel request from another thread can
 * interrupt it.
 */
package com.lanronia.sqltuner.core.execution;

import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqltuner.core.ETMessages;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Executes cases on the job's connection: the setup statements, the statement with its bind values as
 * parameters (all rows fetched with the fetch size, {@code iterations} times, in one transaction that is
 * rolled back), then the cleanup statements. The mean elapsed time (seconds) and the rows returned go into
 * each case's statistics. Cases are then checked against their root case (same row count, same row order)
 * and ranked against it by cost or elapsed time, as the COST_WINNER_CATEGORY preference says. With the
 * ELAPSED_TIME_EXCEEDS preference, a run that takes longer than its root's mean elapsed time is stopped and the
 * case marked failed.
 */
public class CaseExecutionJob extends Job
{
    /**
     * Converts between System.nanoTime nanoseconds and the seconds stored in the ELAPSED_TIME
     * statistic: 2,500,000,000 ns divides to 2.5.
     */
    private static final BigDecimal NANOS_PER_SECOND = BigDecimal.valueOf(1000000000L);

    private final ETTuningJobManager manager;
    private final List<ETTuningCase> cases;
    private final int fetchSize;
    private final int iterations;
    /**
     * sameCount turns on the row-count check in checkRows. sameOrder turns on both the count check
     * and the order check through the row hashes.
     */
    private final boolean sameCount;
    private final boolean sameOrder;

    /** Order-sensitive hash of the rows each case returned in this run */
    private final Map<ETTuningCase, Long> rowHashes = new HashMap<ETTuningCase, Long>();
    /**
     * Volatile so that a reader on another thread, through getCurrentExecutingCase, sees the
     * latest value written by the job thread.
     */
    private volatile ETTuningCase currentExecutingCase;
    /**
     * Set only while a run's statement is open, so canceling, which runs on the thread asking for
     * the cancel, has something to interrupt. It is null between runs.
     */
    private volatile Statement currentStatement;

    public CaseExecutionJob(ETTuningJobManager manager, List<ETTuningCase> cases, int fetchSize, int iterations,
            boolean sameCount, boolean sameOrder)
    {
        super(ETMessages.CaseExecutionJob_0);
        this.manager = manager;
        // A copy, so later changes to the caller's list don't change which cases this job runs.
        this.cases = new ArrayList<ETTuningCase>(cases);
        this.fetchSize = Math.max(fetchSize, 1);
        // Both are kept at least 1, so a zero or negative iteration count from the caller still
        // gives one run and statistics.
        this.iterations = Math.max(iterations, 1);
        this.sameCount = sameCount;
        this.sameOrder = sameOrder;
    }

    /**
     * @return the case being executed, or null
     */
    public ETTuningCase getCurrentExecutingCase()
    {
        return currentExecutingCase;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        // Roots run first, so that their rows are known when their children are checked.
        List<ETTuningCase> ordered = new ArrayList<ETTuningCase>(cases);
        // List.sort is stable, so cases at the same depth keep the caller's order. A root has
        // depth 0, its children 1, and so on.
        ordered.sort(Comparator.comparingInt(CaseExecutionJob::depth));
        monitor.beginTask(getName(), ordered.size());
        for (ETTuningCase tuningCase : ordered)
        {
            // All cases are marked ready before any run, so after a cancel the ones not yet
            // reached stay ready.
            tuningCase.setExecutionState(ETEnumCaseExecution.READY_TO_EXECUTE);
        }
        try
        {
            for (ETTuningCase tuningCase : ordered)
            {
                // Checked before each case. Returning here skips the remaining cases and also the
                // row checks and ranking below.
                if (monitor.isCanceled())
                {
                    return Status.CANCEL_STATUS;
                }
                monitor.subTask(tuningCase.getName() == null ? "" : tuningCase.getName()); //$NON-NLS-1$
                execute(tuningCase, monitor);
                monitor.worked(1);
            }
        }
        finally
        {
            // Cleared even when a case throws or the job is cancelled, so the getter reports no
            // case after the loop ends.
            currentExecutingCase = null;
            monitor.done();
        }
        for (ETTuningCase tuningCase : ordered)
        {
            // Only children that finished their runs are judged. Roots are the reference, and
            // failed or cancelled cases have no statistics to compare.
            if (tuningCase.getParent() != null && tuningCase.getExecutionState() == ETEnumCaseExecution.EXECUTED)
            {
                checkRows(tuningCase);
                // rank runs after checkRows so that a case checkRows has just marked failed is
                // skipped by rank's own state test.
                rank(tuningCase);
            }
        }
        return Status.OK_STATUS;
    }

    @Override
    protected void canceling()
    {
        // Read once into a local because the job thread may set the field to null between the test
        // and the cancel call.
        Statement statement = currentStatement;
        if (statement != null)
        {
            try
            {
                // The driver's resulting SQLException on the job thread is treated in execute as a
                // cancel, not a failure.
                statement.cancel();
            }
            catch (SQLException e)
            {
                // the statement ends on its own
            }
        }
    }

    private void execute(ETTuningCase tuningCase, IProgressMonitor monitor)
    {
        currentExecutingCase = tuningCase;
        // Removes failure markers from an earlier execution so that only this execution's failure,
        // if any, remains.
        tuningCase.getMarkers().removeAll(TuningCaseUtils.getCaseMarkers(tuningCase, ETEnumMarkerType.EXECUTION_FAIL));
        // Cleared up front, so a case cancelled before its first run ends with no stale figures.
        tuningCase.getStatistics().clear();
        tuningCase.setExecutionState(ETEnumCaseExecution.EXECUTING);

        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        // Stays null when reading the auto-commit mode fails, and the finally block then leaves
        // the mode alone.
        Boolean autoCommit = null;
        try
        {
            autoCommit = connection.getAutoCommit();
            // All runs of a case share one transaction, which is rolled back after the last run so
            // that their changes don't persist.
            connection.setAutoCommit(false);
            long elapsed = 0;
            long rows = 0;
            // Seed of the order-sensitive row hash. It stays 1 when sameOrder is off, and
            // checkRows compares it only when sameOrder is on.
            long hash = 1;
            int runs = 0;
            // Zero means no time limit, as for roots or when the preference is off.
            long limit = limit(tuningCase);
            // Setup runs once per case, inside the transaction, before the timed runs. A failure
            // here goes to the catch below and fails the case.
            CaseStatements.run(connection, tuningCase.getSetupStatements());
            try
            {
                // Cancelling stops the loop after the current run, and the runs already completed
                // still count toward the mean.
                for (; runs < iterations && !monitor.isCanceled(); runs++)
                {
                    // Prepared anew for each run, outside the timed span that starts at nanoTime.
                    PreparedStatement statement = CaseStatements.prepare(connection, tuningCase.getStatement(), tuningCase);
                    currentStatement = statement;
                    try
                    {
                        statement.setFetchSize(fetchSize);
                        if (limit > 0)
                        {
                            // Whole seconds, rounded up. A limit of 1,200,000,000 ns gives
                            // (1,200,000,000 + 999,999,999) / 1,000,000,000 = 2 seconds.
                            statement.setQueryTimeout((int) ((limit + 999999999L) / 1000000000L));
                        }
                        long count = 0;
                        long start = System.nanoTime();
                        if (statement.execute())
                        {
                            ResultSet rs = statement.getResultSet();
                            int columns = rs.getMetaData().getColumnCount();
                            while (rs.next())
                            {
                                // Checked per fetched row against the time since execute started,
                                // so a run whose fetching goes past the root's mean is stopped as
                                // a failure.
                                if (limit > 0 && System.nanoTime() - start > limit)
                                {
                                    throw new SQLException(NLS.bind(ETMessages.CaseExecutionJob_1,
                                            BigDecimal.valueOf(limit).divide(NANOS_PER_SECOND).toPlainString()));
                                }
                                count++;
                                // Only the first run's rows are hashed, matching the row count,
                                // which is also taken from the first run.
                                if (runs == 0 && sameOrder)
                                {
                                    for (int i = 1; i <= columns; i++)
                                    {
                                        // Same fold as List.hashCode over every column value, with
                                        // null counting as 0. Rows (1, 2) then (3, 4) generally
                                        // hash differently from (3, 4) then (1, 2).
                                        hash = 31 * hash + Objects.hashCode(rs.getObject(i));
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A statement without a result set reports its update count, and -1
                            // (no count) becomes 0 rows.
                            count = Math.max(statement.getUpdateCount(), 0);
                        }
                        // The timed span includes fetching every row, but not preparing or closing
                        // the statement.
                        elapsed += System.nanoTime() - start;
                        if (runs == 0)
                        {
                            rows = count;
                        }
                    }
                    finally
                    {
                        currentStatement = null;
                        // Cleared before closing, so canceling no longer targets the statement
                        // once it is closed.
                        statement.close();
                    }
                }
            }
            finally
            {
                // Runs even after a failed or timed-out run, undoing the runs' changes before the
                // cleanup statements run.
                connection.rollback();
                // If a cleanup statement throws, the catch below fails the case even though its
                // runs completed.
                CaseStatements.run(connection, tuningCase.getCleanupStatements());
            }
            // No run completed because the monitor was cancelled before the first one. The case
            // returns to having no execution state, and its statistics are already cleared.
            if (runs == 0)
            {
                tuningCase.unsetExecutionState();
                return;
            }
            // Mean seconds per run, to 6 places: 3 runs totalling 1,500,000,000 ns give
            // 1,500,000,000 / (1,000,000,000 × 3) = 0.500000.
            tuningCase.getStatistics().put(ETEnumExecutionMetrics.ELAPSED_TIME,
                    BigDecimal.valueOf(elapsed).divide(NANOS_PER_SECOND.multiply(BigDecimal.valueOf(runs)), 6, RoundingMode.HALF_UP));
            tuningCase.getStatistics().put(ETEnumExecutionMetrics.ROWS_RETURNED, BigDecimal.valueOf(rows));
            rowHashes.put(tuningCase, hash);
            tuningCase.setExecutionState(ETEnumCaseExecution.EXECUTED);
        }
        catch (SQLException e)
        {
            try
            {
                connection.rollback();
            }
            catch (SQLException ignored)
            {
                // the failure below is what counts
            }
            // A statement interrupted by canceling raises an SQLException. When the monitor is
            // cancelled, that exception is not recorded as a failure.
            if (monitor.isCanceled())
            {
                tuningCase.unsetExecutionState();
                return;
            }
            fail(tuningCase, e.getMessage());
        }
        finally
        {
            try
            {
                if (autoCommit != null)
                {
                    // Restores the mode the connection had when it came from the pool.
                    connection.setAutoCommit(autoCommit);
                }
            }
            catch (SQLException e)
            {
                // the pool gets the connection back as it is
            }
            // Always returned, whether the case executed, failed or was cancelled.
            pool.checkinConnection(connection);
        }
    }

    /**
     * @return the nanoseconds a run of the case may take (its root's mean elapsed time) when the
     *         ELAPSED_TIME_EXCEEDS preference is set, else 0
     */
    private static long limit(ETTuningCase tuningCase)
    {
        BigDecimal rootElapsed = root(tuningCase).getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME);
        // A root has no limit. Neither does a child whose root has no elapsed time yet, which is
        // why roots run first.
        if (tuningCase.getParent() == null || rootElapsed == null || !ExecutionPreferences.isElapsedTimeExceeds())
        {
            return 0;
        }
        // Kept at least 1 ns because 0 means no limit: a root mean stored as 0.000000 s would give
        // 0 ns.
        return Math.max(rootElapsed.multiply(NANOS_PER_SECOND).longValue(), 1);
    }

    /** Marks a failure when the case's rows differ from its root's in number or order. */
    private void checkRows(ETTuningCase tuningCase)
    {
        ETTuningCase root = root(tuningCase);
        BigDecimal rows = tuningCase.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED);
        BigDecimal rootRows = root.getStatistics().get(ETEnumExecutionMetrics.ROWS_RETURNED);
        // rows is set whenever the state is EXECUTED, and run calls this only for such cases. The
        // count is compared under either option and skipped when the root has no row count.
        if ((sameCount || sameOrder) && rootRows != null && rows.compareTo(rootRows) != 0)
        {
            fail(tuningCase, NLS.bind(ETMessages.CaseExecutionJob_2,
                    rows.toPlainString(), rootRows.toPlainString()));
        }
        else if (sameOrder && rowHashes.containsKey(root) && !rowHashes.get(root).equals(rowHashes.get(tuningCase)))
        {
            // Reached only when the counts match or were not compared. A root that didn't execute
            // in this job has no hash, so its order isn't checked.
            fail(tuningCase, ETMessages.CaseExecutionJob_3);
        }
    }

    /**
     * A case is a winner (OPTIMIZED) when it beats its root on the preferred metric, the other metric breaking
     * a tie.
     */
    private void rank(ETTuningCase tuningCase)
    {
        // A case that checkRows has just marked failed keeps NON_OPTIMIZABLE and is not ranked.
        if (tuningCase.getExecutionState() != ETEnumCaseExecution.EXECUTED)
        {
            return;
        }
        ETTuningCase root = root(tuningCase);
        int costCompare = compare(tuningCase.getCost(), root.getCost());
        int timeCompare = compare(tuningCase.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME),
                root.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME));
        // With cost preferred, a cost of 10 against the root's 12 gives -1 and OPTIMIZED. At equal
        // cost, an elapsed 0.4 against 0.5 decides. Equal or unknown on both gives 0 and
        // NOT_OPTIMIZED.
        int result = ExecutionPreferences.isCostWinnerCategory() ? (costCompare != 0 ? costCompare : timeCompare)
                : (timeCompare != 0 ? timeCompare : costCompare);
        tuningCase.setOptimizationState(result < 0 ? ETEnumOptimizationState.OPTIMIZED : ETEnumOptimizationState.NOT_OPTIMIZED);
    }

    /** @return the comparison of both values, 0 when either is unknown */
    private static <T extends Comparable<T>> int compare(T value, T rootValue)
    {
        // The elapsed times are BigDecimal, whose compareTo ignores scale, so 0.50 and 0.5 compare
        // equal.
        return (value == null || rootValue == null) ? 0 : value.compareTo(rootValue);
    }

    private static void fail(ETTuningCase tuningCase, String message)
    {
        // execute removes this marker type again when the case next starts executing.
        TuningCaseUtils.addMarker(tuningCase, ETEnumMarkerType.EXECUTION_FAIL, message);
        tuningCase.setOptimizationState(ETEnumOptimizationState.NON_OPTIMIZABLE);
        tuningCase.setExecutionState(ETEnumCaseExecution.FAILED);
    }

    private static ETTuningCase root(ETTuningCase tuningCase)
    {
        ETTuningCase root = tuningCase;
        while (root.getParent() != null)
        {
            root = root.getParent();
        }
        return root;
    }

    private static int depth(ETTuningCase tuningCase)
    {
        int depth = 0;
        // Counts ancestors: a root is 0 and its child is 1.
        for (ETTuningCase c = tuningCase.getParent(); c != null; c = c.getParent())
        {
            depth++;
        }
        return depth;
    }
}
