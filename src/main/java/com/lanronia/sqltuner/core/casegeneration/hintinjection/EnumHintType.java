/*
 * Declares the hints a case can be generated with and turns a chosen hint and its parameter into
 * rewritten statement text. CaseGenerator gets the hints of its server's categories from
 * getHintsByCategories and keeps those CaseGenerationOptions enables. It then calls getHint for
 * the child case's name and applyTo for its statement, passing a parameter that the options have
 * already checked with validateParameter. applyTo chooses the rewrite by the server type of the
 * hint's category. The two patterns are compiled once and shared by all constants.
 */
package com.lanronia.sqltuner.core.casegeneration.hintinjection;

import static com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintCategory.*;

import com.lanronia.dbconnection.EnumServerType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hints a case can be generated with. Each belongs to a category (and so to a server type) and is written
 * into the statement in that server's syntax: Oracle as a {@code /*+ ... *}{@code /} comment after the first
 * keyword, SQL Server as an {@code OPTION (...)} query hint, DB2 as an {@code OPTIMIZE FOR} clause. A hint with
 * parameters takes one whole number, within its bounds, in place of <code>{0}</code>.
 */
@SuppressWarnings("nls")
public enum EnumHintType
{
    /**
     * Each constant gives its category, its hint text, whether it is enabled by default and its
     * description. The constants that take a parameter also give a default parameter and an
     * inclusive minimum and maximum, and their text holds {0} where the number goes.
     */
    ALL_ROWS(ORACLE_OPTIMIZER_GOALS, "ALL_ROWS", true, "Optimizes for the best throughput: the least resources to return all rows."),
    FIRST_ROWS(ORACLE_OPTIMIZER_GOALS, "FIRST_ROWS({0})", true, "Optimizes to return the first n rows fastest. Parameter: n.", "10", 1, Integer.MAX_VALUE),
    RULE(ORACLE_OPTIMIZER_GOALS, "RULE", true, "Uses the rule-based optimizer."),
    DYNAMIC_SAMPLING(ORACLE_OPTIMIZER_GOALS, "DYNAMIC_SAMPLING({0})", false, "Samples the tables at parse time to improve the estimates. Parameter: sampling level 0 to 10.", "4", 0, 10),
    ORDERED(ORACLE_JOIN_ORDER, "ORDERED", true, "Joins the tables in the order they appear in the FROM clause."),
    NO_QUERY_TRANSFORMATION(ORACLE_QUERY_TRANSFORMATIONS, "NO_QUERY_TRANSFORMATION", true, "Skips all query transformations (OR-expansion, view merging, subquery unnesting, star transformation)."),
    USE_CONCAT(ORACLE_QUERY_TRANSFORMATIONS, "USE_CONCAT", false, "Rewrites OR conditions in the WHERE clause as a compound query with UNION ALL."),
    NO_EXPAND(ORACLE_QUERY_TRANSFORMATIONS, "NO_EXPAND", false, "Prevents OR-expansion of the WHERE clause."),
    STAR_TRANSFORMATION(ORACLE_QUERY_TRANSFORMATIONS, "STAR_TRANSFORMATION", false, "Considers the star transformation for the query."),
    UNNEST(ORACLE_QUERY_TRANSFORMATIONS, "UNNEST", false, "Unnests subqueries into joins."),
    NO_UNNEST(ORACLE_QUERY_TRANSFORMATIONS, "NO_UNNEST", false, "Keeps subqueries nested."),
    NO_MERGE(ORACLE_QUERY_TRANSFORMATIONS, "NO_MERGE", false, "Prevents merging of views into the outer query."),
    PUSH_SUBQ(ORACLE_QUERY_TRANSFORMATIONS, "PUSH_SUBQ", false, "Evaluates non-merged subqueries at the earliest possible step."),
    PARALLEL(ORACLE_PARALLEL_EXECUTION, "PARALLEL({0})", false, "Executes the statement in parallel. Parameter: degree of parallelism.", "4", 1, 1024),
    NO_PARALLEL(ORACLE_PARALLEL_EXECUTION, "NO_PARALLEL", false, "Executes the statement serially."),
    /**
     * SQL Server hints are written inside an OPTION clause: HASH_JOIN turns SELECT * FROM t; into
     * SELECT * FROM t OPTION (HASH JOIN), and the semicolon is dropped.
     */
    HASH_JOIN(SQLSERVER_QUERY_HINTS, "HASH JOIN", true, "Performs every join of the query as a hash join."),
    MERGE_JOIN(SQLSERVER_QUERY_HINTS, "MERGE JOIN", true, "Performs every join of the query as a merge join."),
    LOOP_JOIN(SQLSERVER_QUERY_HINTS, "LOOP JOIN", true, "Performs every join of the query as a nested loops join."),
    FORCE_ORDER(SQLSERVER_QUERY_HINTS, "FORCE ORDER", true, "Keeps the join order of the query syntax."),
    HASH_GROUP(SQLSERVER_QUERY_HINTS, "HASH GROUP", false, "Aggregates GROUP BY and DISTINCT by hashing."),
    ORDER_GROUP(SQLSERVER_QUERY_HINTS, "ORDER GROUP", false, "Aggregates GROUP BY and DISTINCT by ordering."),
    CONCAT_UNION(SQLSERVER_QUERY_HINTS, "CONCAT UNION", false, "Performs every UNION by concatenating."),
    HASH_UNION(SQLSERVER_QUERY_HINTS, "HASH UNION", false, "Performs every UNION by hashing."),
    MERGE_UNION(SQLSERVER_QUERY_HINTS, "MERGE UNION", false, "Performs every UNION by merging."),
    FAST(SQLSERVER_QUERY_HINTS, "FAST {0}", false, "Optimizes to return the first n rows fastest. Parameter: n.", "10", 1, Integer.MAX_VALUE),
    /**
     * The minimum here is 0, so validateParameter accepts 0 and refuses 65.
     */
    MAXDOP(SQLSERVER_QUERY_HINTS, "MAXDOP {0}", false, "Limits the degree of parallelism of the query. Parameter: degree.", "1", 0, 64),
    RECOMPILE(SQLSERVER_QUERY_HINTS, "RECOMPILE", false, "Compiles a new plan for each execution and discards it afterwards."),
    ROBUST_PLAN(SQLSERVER_QUERY_HINTS, "ROBUST PLAN", false, "Chooses a plan that works for the largest possible row size."),
    EXPAND_VIEWS(SQLSERVER_QUERY_HINTS, "EXPAND VIEWS", false, "Expands indexed views instead of matching them."),
    /**
     * This hint is appended after the statement, so with the default SELECT * FROM t becomes
     * SELECT * FROM t OPTIMIZE FOR 1 ROWS.
     */
    OPTIMIZE_FOR_ROWS(DB2_OPTIMIZATION, "OPTIMIZE FOR {0} ROWS", true, "Optimizes to return the first n rows fastest. Parameter: n.", "1", 1, Integer.MAX_VALUE);

    private static final Pattern ORACLE_KEYWORD = Pattern.compile(
            "^(\\s*(?:--[^\\n]*\\n\\s*|/\\*(?!\\+).*?\\*/\\s*)*)(SELECT|INSERT|UPDATE|DELETE|MERGE)\\b(\\s*/\\*\\+)?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Matches an OPTION clause at the very end of the statement. The greedy (.*) makes group 1
     * stop before the last closing parenthesis, so a new hint lands inside the clause, after the
     * hints already there.
     */
    private static final Pattern SQLSERVER_OPTION = Pattern.compile("\\bOPTION\\s*\\((.*)\\)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final EnumHintCategory category;
    private final String hintPattern;
    private final boolean enabledByDefault;
    private final String description;
    private final String defaultParameter;
    private final int minimum;
    private final int maximum;

    private EnumHintType(EnumHintCategory category, String hintPattern, boolean enabledByDefault, String description)
    {
        // A null default parameter marks the hint as taking no parameter; validateParameter then
        // returns before it reads the zero bounds.
        this(category, hintPattern, enabledByDefault, description, null, 0, 0);
    }

    private EnumHintType(EnumHintCategory category, String hintPattern, boolean enabledByDefault, String description,
            String defaultParameter, int minimum, int maximum)
    {
        this.category = category;
        this.hintPattern = hintPattern;
        this.enabledByDefault = enabledByDefault;
        this.description = description;
        this.defaultParameter = defaultParameter;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public EnumHintCategory getCategory()
    {
        return category;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean hasParameters()
    {
        return defaultParameter != null;
    }

    public String getDefaultParameter()
    {
        return defaultParameter;
    }

    public boolean isEnabledByDefault()
    {
        return enabledByDefault;
    }

    /**
     * @throws InvalidParameterException unless the hint takes no parameters or the text is a whole number
     *         within the hint's bounds
     */
    public void validateParameter(String parameter) throws InvalidParameterException
    {
        if (!hasParameters())
        {
            return;
        }
        // Null is treated as empty text, which fails to parse and is reported like any other bad
        // number.
        String text = parameter == null ? "" : parameter.trim();
        try
        {
            int value = Integer.parseInt(text);
            // Both bounds are inclusive: DYNAMIC_SAMPLING accepts 0 and 10 and rejects "11".
            if (value >= minimum && value <= maximum)
            {
                return;
            }
        }
        catch (NumberFormatException e)
        {
            // reported below
        }
        // The bounds are passed as strings because MessageFormat would otherwise format them with
        // the locale's digit grouping, so Integer.MAX_VALUE would show as 2,147,483,647 in
        // English.
        throw new InvalidParameterException(MessageFormat.format("{0} needs a whole number from {1} to {2}, not \"{3}\"",
                name(), String.valueOf(minimum), String.valueOf(maximum), text));
    }

    /**
     * @param parameter the parameter, or null for the default one
     * @return the hint itself, e.g. {@code FIRST_ROWS(10)} or {@code HASH JOIN}
     */
    public String getHint(String parameter)
    {
        if (!hasParameters())
        {
            return hintPattern;
        }
        // A null or blank parameter falls back to the default. Any other text is trimmed and put
        // in as it is, without a bounds check, so callers that need a valid value check it first,
        // as CaseGenerationOptions.getParameter does.
        String value = parameter == null || parameter.trim().length() == 0 ? defaultParameter : parameter.trim();
        return hintPattern.replace("{0}", value);
    }

    /**
     * @return the statement with this hint written in, in the syntax of the hint's server
     */
    public String applyTo(String statement, String parameter)
    {
        String hint = getHint(parameter);
        EnumServerType serverType = category.getServerType();
        if (serverType == EnumServerType.ORACLE)
        {
            Matcher m = ORACLE_KEYWORD.matcher(statement);
            if (!m.find())
            {
                return statement;
            }
            if (m.group(3) != null)
            {
                // Already hinted: the new hint joins the existing comment.
                return statement.substring(0, m.end()) + " " + hint + statement.substring(m.end());
            }
            // Otherwise a new hint comment goes right after the keyword, and any leading comments
            // stay in front of it.
            return statement.substring(0, m.end(2)) + " /*+ " + hint + " */" + statement.substring(m.end(2));
        }
        // Trailing semicolons are removed first, because text appended after a terminator would
        // fall outside the statement.
        String body = stripTerminator(statement);
        if (serverType == EnumServerType.SQLSERVER)
        {
            Matcher m = SQLSERVER_OPTION.matcher(body);
            if (m.find())
            {
                // For SELECT * FROM t OPTION (FAST 10), the hint goes in before the closing
                // parenthesis: OPTION (FAST 10, HASH JOIN).
                return body.substring(0, m.end(1)) + ", " + hint + body.substring(m.end(1));
            }
            return body + " OPTION (" + hint + ")";
        }
        // Any other server, DB2 among the constants here, gets the hint appended after a single
        // space.
        return body + " " + hint;
    }

    private static String stripTerminator(String statement)
    {
        String body = statement.trim();
        // The loop removes repeated terminators even with spaces between them, so "x ; ;" becomes
        // "x".
        while (body.endsWith(";"))
        {
            body = body.substring(0, body.length() - 1).trim();
        }
        return body;
    }

    /**
     * @return the hints of the given categories, in declaration order
     */
    public static List<EnumHintType> getHintsByCategories(EnumHintCategory[] categories)
    {
        // Categories are matched with equals against the given array, so an empty array gives an
        // empty list and a repeated category does not repeat hints.
        List<EnumHintCategory> wanted = Arrays.asList(categories);
        List<EnumHintType> result = new ArrayList<EnumHintType>();
        for (EnumHintType hint : values())
        {
            if (wanted.contains(hint.category))
            {
                result.add(hint);
            }
        }
        return result;
    }
}
