/*
 * Executes a script of several statements on one pooled connection in a background job. run first
 * cuts the script into statements with split, then executes them in order, each on its own
 * Statement. A failure is recorded as a child status, and execution carries on with the next
 * statement. split walks the text once, skipping quoted text and comments and tracking block depth
 * so that semicolons inside a PL/SQL block don't end it.
 */
package com.lanronia.sqltuner.core.execution;

import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs an optimization script (statistics gathering or dropping) on the job's connection, statement by
 * statement. Every statement is tried; the ones that fail are reported in an error status.
 */
public class OptimizationScriptExecutionJob extends Job
{
    /**
     * Plug-in id put on the error statuses.
     */
    private static final String PLUGIN_ID = SQLTunerUIPlugin.PLUGIN_ID;

    private final String script;
    private final ETTuningJobManager manager;

    public OptimizationScriptExecutionJob(String jobName, String script, ETTuningJobManager manager)
    {
        super(jobName);
        this.script = script;
        this.manager = manager;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        // The whole script is split before anything runs, so the task total is the statement
        // count.
        List<String> statements = split(script);
        monitor.beginTask(getName(), statements.size());
        // Collects one child per failed statement, and is returned only when it has children.
        MultiStatus errors = new MultiStatus(PLUGIN_ID, IStatus.ERROR, getName(), null);
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        try
        {
            for (String sql : statements)
            {
                if (monitor.isCanceled())
                {
                    // Statements already executed are not undone, and the finally block still
                    // returns the connection.
                    return Status.CANCEL_STATUS;
                }
                monitor.subTask(sql);
                try
                {
                    Statement statement = connection.createStatement();
                    try
                    {
                        statement.execute(sql);
                    }
                    finally
                    {
                        statement.close();
                    }
                }
                catch (SQLException e)
                {
                    // The failing statement's text prefixes the driver's message, so each error
                    // shows which statement failed.
                    errors.add(new Status(IStatus.ERROR, PLUGIN_ID, sql + ": " + e.getMessage(), e)); //$NON-NLS-1$
                }
                monitor.worked(1);
            }
        }
        finally
        {
            pool.checkinConnection(connection);
            monitor.done();
        }
        return errors.getChildren().length == 0 ? Status.OK_STATUS : errors;
    }

    /**
     * Splits a script at the semicolons outside quotes and comments. A PL/SQL block ([DECLARE ...] BEGIN ... END;),
     * with the END IF, END LOOP and CASE ... END inside it, stays one statement and keeps its closing semicolon.
     */
    static List<String> split(String script)
    {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        // Counts open blocks. A semicolon ends a statement only at depth 0.
        int depth = 0;
        // Counts DECLAREs still waiting for their BEGIN. DECLARE has already opened the block, so
        // that BEGIN must not open another.
        int pending = 0;
        int i = 0;
        int n = script.length();
        while (i < n)
        {
            char c = script.charAt(i);
            // By default one character is copied. The branches below widen end to cover a quoted
            // span, a comment or a word.
            int end = i + 1;
            if (c == '\'' || c == '"')
            {
                int close = script.indexOf(c, i + 1);
                end = close < 0 ? n : close + 1;
            }
            else if (c == '-' && i + 1 < n && script.charAt(i + 1) == '-')
            {
                int close = script.indexOf('\n', i);
                end = close < 0 ? n : close;
            }
            else if (c == '/' && i + 1 < n && script.charAt(i + 1) == '*')
            {
                int close = script.indexOf("*/", i + 2); //$NON-NLS-1$
                end = close < 0 ? n : close + 2;
            }
            else if (Character.isLetter(c))
            {
                // Whole words only, so BEGINNING or END_DATE are not read as keywords.
                end = wordEnd(script, i);
                String word = script.substring(i, end).toUpperCase(Locale.ROOT);
                if (word.equals("DECLARE")) //$NON-NLS-1$
                {
                    depth++;
                    pending++;
                }
                else if (word.equals("BEGIN") && pending > 0) //$NON-NLS-1$
                {
                    pending--;
                }
                else if (word.equals("BEGIN") || word.equals("CASE")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    depth++;
                }
                else if (word.equals("END") && depth > 0) //$NON-NLS-1$
                {
                    // Skips whitespace to read the next word. END IF and END LOOP close no block;
                    // END CASE and a bare END each close one.
                    int next = end;
                    while (next < n && Character.isWhitespace(script.charAt(next)))
                    {
                        next++;
                    }
                    int nextEnd = wordEnd(script, next);
                    String after = script.substring(next, nextEnd).toUpperCase(Locale.ROOT);
                    if (!after.equals("IF") && !after.equals("LOOP")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        depth--;
                        if (after.equals("CASE")) //$NON-NLS-1$
                        {
                            // The CASE after END is consumed in this step; otherwise it would be
                            // read as a new CASE and raise depth again.
                            end = nextEnd;
                        }
                    }
                }
            }
            else if (c == ';' && depth == 0)
            {
                String text = current.toString().trim();
                // Block text starts with BEGIN or DECLARE and gets back the semicolon dropped at
                // the split. "DECLARE x NUMBER; BEGIN x := 1; END; SELECT 1 FROM dual;" gives
                // "DECLARE x NUMBER; BEGIN x := 1; END;" and "SELECT 1 FROM dual".
                if (text.toUpperCase(Locale.ROOT).matches("(?s)(BEGIN|DECLARE)\\b.*")) //$NON-NLS-1$
                {
                    text += ";"; //$NON-NLS-1$
                }
                // Empty pieces, such as those from ;;, are dropped.
                if (text.length() > 0)
                {
                    statements.add(text);
                }
                current.setLength(0);
                // Skips the semicolon itself, so it is copied into neither statement.
                i = end;
                continue;
            }
            current.append(script, i, end);
            i = end;
        }
        // Text after the last semicolon, or a block that never closes, still becomes a statement.
        String rest = current.toString().trim();
        if (rest.length() > 0)
        {
            statements.add(rest);
        }
        return statements;
    }

    /** The index after the word (letters, digits and underscores) that starts at from. */
    private static int wordEnd(String script, int from)
    {
        // Returns from itself when the character there is not a word character, giving an empty
        // word, as for the ; in END;.
        int end = from;
        while (end < script.length() && (Character.isLetterOrDigit(script.charAt(end)) || script.charAt(end) == '_'))
        {
            end++;
        }
        return end;
    }
}
