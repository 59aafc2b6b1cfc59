/*
 * Declares the session settings a generated case can use: each is one setup statement and one
 * cleanup statement, tied to a hint category and so to a server type. CaseGenerator takes the
 * setups of its server's categories from getSetupsByCategories and keeps those
 * CaseGenerationOptions enables. For each, it appends getSetupStatements after the parent case's
 * setup statements and inserts getCleanupStatements in front of the parent's cleanups, so every
 * setting is applied and undone inside the parent's own.
 */
package com.lanronia.sqltuner.core.casegeneration.setups;

import static com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintCategory.*;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Session settings a case can be generated with: the statement stays as it is, and the setup statements run
 * before it and the cleanup statements (which restore the server's default) after it, on the same connection.
 */
@SuppressWarnings("nls")
public enum EnumSetupType
{
    /**
     * Each constant gives its category, whether it is enabled by default and its description, then
     * the setup statement and the cleanup statement that undoes it. The four optimizer_mode
     * entries share the same cleanup.
     */
    OPTIMIZER_MODE_FIRST_ROWS_1(ORACLE_OPTIMIZER_GOALS, true, "Sets the session's optimizer goal to return the first row fastest.",
            "ALTER SESSION SET optimizer_mode = FIRST_ROWS_1", "ALTER SESSION SET optimizer_mode = ALL_ROWS"),
    OPTIMIZER_MODE_FIRST_ROWS_10(ORACLE_OPTIMIZER_GOALS, true, "Sets the session's optimizer goal to return the first 10 rows fastest.",
            "ALTER SESSION SET optimizer_mode = FIRST_ROWS_10", "ALTER SESSION SET optimizer_mode = ALL_ROWS"),
    OPTIMIZER_MODE_FIRST_ROWS_100(ORACLE_OPTIMIZER_GOALS, false, "Sets the session's optimizer goal to return the first 100 rows fastest.",
            "ALTER SESSION SET optimizer_mode = FIRST_ROWS_100", "ALTER SESSION SET optimizer_mode = ALL_ROWS"),
    OPTIMIZER_MODE_FIRST_ROWS_1000(ORACLE_OPTIMIZER_GOALS, false, "Sets the session's optimizer goal to return the first 1000 rows fastest.",
            "ALTER SESSION SET optimizer_mode = FIRST_ROWS_1000", "ALTER SESSION SET optimizer_mode = ALL_ROWS"),
    /**
     * This entry changes a different session parameter from the optimizer_mode entries, so its
     * cleanup resets that parameter instead.
     */
    OPTIMIZER_INDEX_COST_ADJ_10(ORACLE_OPTIMIZER_GOALS, false, "Makes index access look ten times cheaper to the optimizer.",
            "ALTER SESSION SET optimizer_index_cost_adj = 10", "ALTER SESSION SET optimizer_index_cost_adj = 100"),
    SQLSERVER_FORCEPLAN(SQLSERVER_QUERY_HINTS, false, "Joins the tables in the order they appear in the FROM clause (SET FORCEPLAN).",
            "SET FORCEPLAN ON", "SET FORCEPLAN OFF"),
    /**
     * The four optimization-class entries clean up to the same class, whichever class they set.
     */
    QUERY_OPTIMIZATION_1(DB2_OPTIMIZATION, true, "Optimizes the statement with query optimization class 1.",
            "SET CURRENT QUERY OPTIMIZATION = 1", "SET CURRENT QUERY OPTIMIZATION = 5"),
    QUERY_OPTIMIZATION_3(DB2_OPTIMIZATION, true, "Optimizes the statement with query optimization class 3.",
            "SET CURRENT QUERY OPTIMIZATION = 3", "SET CURRENT QUERY OPTIMIZATION = 5"),
    QUERY_OPTIMIZATION_7(DB2_OPTIMIZATION, false, "Optimizes the statement with query optimization class 7.",
            "SET CURRENT QUERY OPTIMIZATION = 7", "SET CURRENT QUERY OPTIMIZATION = 5"),
    QUERY_OPTIMIZATION_9(DB2_OPTIMIZATION, false, "Optimizes the statement with query optimization class 9.",
            "SET CURRENT QUERY OPTIMIZATION = 9", "SET CURRENT QUERY OPTIMIZATION = 5"),
    CURRENT_DEGREE_ANY(DB2_OPTIMIZATION, false, "Lets the server execute the statement in parallel.",
            "SET CURRENT DEGREE = 'ANY'", "SET CURRENT DEGREE = '1'"),
    /**
     * No hint belongs to SYBASE_OPTIMIZATION, so these setups are the only child cases a Sybase
     * job gets from case generation.
     */
    SYBASE_FORCEPLAN(SYBASE_OPTIMIZATION, true, "Joins the tables in the order they appear in the FROM clause (set forceplan).",
            "set forceplan on", "set forceplan off"),
    /**
     * Both optgoal entries clean up to the same goal, allrows_mix.
     */
    OPTGOAL_ALLROWS_OLTP(SYBASE_OPTIMIZATION, true, "Sets the optimization goal for transactional queries.",
            "set plan optgoal allrows_oltp", "set plan optgoal allrows_mix"),
    OPTGOAL_ALLROWS_DSS(SYBASE_OPTIMIZATION, true, "Sets the optimization goal for decision-support queries.",
            "set plan optgoal allrows_dss", "set plan optgoal allrows_mix");

    /**
     * The category decides which server's jobs get this setup, through getSetupsByCategories.
     */
    private final EnumHintCategory category;
    private final boolean enabledByDefault;
    private final String description;
    private final String setupStatement;
    private final String cleanupStatement;

    private EnumSetupType(EnumHintCategory category, boolean enabledByDefault, String description, String setupStatement,
            String cleanupStatement)
    {
        this.category = category;
        this.enabledByDefault = enabledByDefault;
        this.description = description;
        this.setupStatement = setupStatement;
        this.cleanupStatement = cleanupStatement;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isEnabledByDefault()
    {
        return enabledByDefault;
    }

    /** @return the statements to run before the case's statement */
    public List<String> getSetupStatements()
    {
        // Arrays.asList gives a fixed-size list of one element: add or remove on it throws
        // UnsupportedOperationException, so callers copy it with addAll.
        return Arrays.asList(setupStatement);
    }

    /** @return the statements to run after the case's statement */
    public List<String> getCleanupStatements()
    {
        // CaseGenerator inserts this at index 0 of the child's cleanups, after the child has
        // copied the parent's. The setup is therefore undone before the parent's own cleanups run,
        // in the reverse of the setup order.
        return Arrays.asList(cleanupStatement);
    }

    /**
     * @return the setups of the given categories, in declaration order
     */
    public static List<EnumSetupType> getSetupsByCategories(EnumHintCategory[] categories)
    {
        // Categories are matched with equals against the given array; an empty array gives an
        // empty list.
        List<EnumHintCategory> wanted = Arrays.asList(categories);
        List<EnumSetupType> result = new ArrayList<EnumSetupType>();
        for (EnumSetupType setup : values())
        {
            if (wanted.contains(setup.category))
            {
                result.add(setup);
            }
        }
        return result;
    }
}
