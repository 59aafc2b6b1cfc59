/*
 * Turns a case's statement text into JDBC form, binds its values, and runs lists of plain
 * statements. prepare first rewrites each variable to ? with toJdbc, recording the names in
 * parameter order. It then matches each position to a bind variable with find and binds it,
 * converting typed text through convert. run executes its statements in list order, each on its
 * own Statement, and stops at the first one that throws.
 */
package com.lanronia.sqltuner.core.execution;

import com.lanronia.sqltuner.core.ETMessages;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * Prepares a case's statement with its bind variables ({@code :name} or {@code ?} in the text) as JDBC
 * parameters, and runs its setup and cleanup statements.
 */
public final class CaseStatements
{
    private CaseStatements()
    {
    }

    /**
     * Prepares the given text (the case's statement, or a form of it such as an EXPLAIN) with the case's bind
     * values bound in the order the variables appear.
     */
    public static PreparedStatement prepare(Connection connection, String sql, ETTuningCase tuningCase) throws SQLException
    {
        List<String> names = new ArrayList<String>();
        // names gets one entry per placeholder, named or positional, so its index plus one is the
        // JDBC parameter number. For "a = :x AND b = ?" it holds [x, null].
        String jdbcSql = toJdbc(sql, names);
        PreparedStatement statement = connection.prepareStatement(jdbcSql);
        boolean bound = false;
        try
        {
            List<ETBindVariable> variables = tuningCase.getBindVariables();
            for (int i = 0; i < names.size(); i++)
            {
                // A positional ? takes the variable at its index among all placeholders, so the ?
                // above takes the second variable. A name used twice binds the same value at both
                // places.
                ETBindVariable variable = find(variables, names.get(i), i);
                if (variable == null || variable.isUseNull() || variable.getValue() == null)
                {
                    // Unmatched variables, variables flagged to use null and those with no value
                    // all bind SQL NULL.
                    statement.setObject(i + 1, null);
                }
                else
                {
                    statement.setObject(i + 1, convert(variable));
                }
            }
            bound = true;
        }
        finally
        {
            // When binding throws, for instance because convert rejects a value, the statement is
            // closed here. On success the caller owns it and must close it.
            if (!bound)
            {
                statement.close();
            }
        }
        return statement;
    }

    /** Runs each statement of the list on the connection. */
    public static void run(Connection connection, List<String> statements) throws SQLException
    {
        for (String sql : statements)
        {
            // A fresh Statement for each entry, closed even when execute throws. That exception
            // ends the loop, so later entries are not run.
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
    }

    /**
     * Replaces each bind variable outside quotes and comments by {@code ?}, collecting its name ({@code null}
     * for a positional {@code ?}). A PostgreSQL cast {@code ::} is no variable.
     */
    static String toJdbc(String sql, List<String> names)
    {
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        int n = sql.length();
        while (i < n)
        {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"')
            {
                // A quoted string or identifier is copied up to the next matching quote, or to the
                // end if it is unterminated. A doubled quote such as 'it''s' reads as two
                // adjoining strings, which copies the same text.
                int end = sql.indexOf(c, i + 1);
                end = end < 0 ? n : end + 1;
                out.append(sql, i, end);
                i = end;
            }
            else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
            {
                // A line comment is copied up to, but not including, the newline, which the next
                // pass copies as a plain character.
                int end = sql.indexOf('\n', i);
                end = end < 0 ? n : end;
                out.append(sql, i, end);
                i = end;
            }
            else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*')
            {
                int end = sql.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
                out.append(sql, i, end);
                i = end;
            }
            else if (c == ':' && i + 1 < n && sql.charAt(i + 1) == ':')
            {
                // Copied as is, so that in x::int the int is not taken for a variable.
                out.append("::");
                i += 2;
            }
            else if (c == ':' && i + 1 < n && (Character.isLetter(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_'))
            {
                // A name starts with a letter or underscore, so :1 stays literal text. It then
                // takes letters, digits, _, $ and #: :emp_id becomes ? with the name emp_id.
                int end = i + 1;
                while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'
                        || sql.charAt(end) == '$' || sql.charAt(end) == '#'))
                {
                    end++;
                }
                names.add(sql.substring(i + 1, end));
                out.append('?');
                i = end;
            }
            else
            {
                if (c == '?')
                {
                    // null marks a positional placeholder for find.
                    names.add(null);
                }
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static ETBindVariable find(List<ETBindVariable> variables, String name, int index)
    {
        for (ETBindVariable variable : variables)
        {
            // Names compare case-insensitively, and a stored name with a leading colon still
            // matches: :ID matches id.
            if (name != null && variable.getName() != null
                    && variable.getName().replaceFirst("^:", "").equalsIgnoreCase(name))
            {
                return variable;
            }
        }
        // An unmatched name gives null, which prepare binds as NULL.
        return (name == null && index < variables.size()) ? variables.get(index) : null;
    }

    /**
     * Turns a text value into the Java type its declared data type asks for.
     *
     * @throws SQLException when the text is no value of that type
     */
    private static Object convert(ETBindVariable variable) throws SQLException
    {
        Object value = variable.getValue();
        if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
        {
            // A java.util.Date that is neither java.sql type becomes a Timestamp with the same
            // milliseconds.
            return new Timestamp(((Date) value).getTime());
        }
        if (!(value instanceof String) || variable.getType() == null)
        {
            return value;
        }
        String type = variable.getType().toLowerCase(Locale.ROOT);
        String text = ((String) value).trim();
        try
        {
            // Matches int as a whole word, with an optional tiny, small, medium or big prefix and
            // an optional eger, 2, 4 or 8 suffix. bigint and int4 match; point and interval do
            // not. Trimmed text such as " 42 " becomes 42L.
            if (type.matches(".*(?<![a-z])(tiny|small|medium|big)?int(eger|[248])?(?![a-z]).*"))
            {
                return Long.valueOf(text);
            }
            // numeric(10,2), decimal, double precision, real and types containing money become
            // BigDecimal. Any other type, such as varchar, keeps its text.
            if (type.startsWith("num") || type.startsWith("dec") || type.contains("float") || type.contains("double")
                    || type.equals("real") || type.contains("money"))
            {
                return new BigDecimal(text);
            }
        }
        catch (NumberFormatException e)
        {
            // Text such as abc for an integer type becomes an SQLException, which makes prepare
            // close its statement.
            throw new SQLException(NLS.bind(ETMessages.CaseStatements_0, new Object[] { variable.getName(), text, variable.getType() }));
        }
        return value;
    }
}
