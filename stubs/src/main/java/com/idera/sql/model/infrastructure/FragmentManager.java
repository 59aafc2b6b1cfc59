/* Stand-in for the host platform's fragment manager of com.idera.sql (not available): splits a script into
 * statements at ';' and at lines holding only '/' or 'GO' (outside quotes and comments), and parses each
 * statement with JSqlParser for its kind, tables, columns and syntax errors. */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IParseResult;
import com.idera.sql.model.ifaces.IStatement;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

class FragmentManager implements IFragmentManager {

    private final EnumParserVersion parserVersion;
    private final List<IStatementContainer> statements = new ArrayList<IStatementContainer>();
    private final List<IErrorEvent> errors = new ArrayList<IErrorEvent>();

    FragmentManager(EnumParserVersion parserVersion) {
        this.parserVersion = parserVersion;
    }

    public IParseResult parse(String script) {
        statements.clear();
        errors.clear();
        for (int[] range : split(script)) {
            statements.add(parseStatement(script, range[0], range[1]));
        }
        final boolean success = errors.isEmpty();
        return new IParseResult() {
            public boolean isSuccess() {
                return success;
            }
        };
    }

    public Collection<IErrorEvent> getErrors() {
        return errors;
    }

    public IStatementContainer[] getStatements() {
        return statements.toArray(new IStatementContainer[statements.size()]);
    }

    public int getStatementCount() {
        return statements.size();
    }

    public IStatementContainer getStatement(int index) {
        return statements.get(index);
    }

    private IStatementContainer parseStatement(String script, int start, int end) {
        String text = script.substring(start, end);
        Statement parsed = null;
        List<String> tables = new ArrayList<String>();
        List<String> columns = new ArrayList<String>();
        EnumStatementType type;
        try {
            // SQL Server and Sybase quote names in square brackets.
            final boolean brackets = parserVersion == EnumParserVersion.SQLSERVER || parserVersion == EnumParserVersion.SYBASE;
            parsed = CCJSqlParserUtil.parse(text, parser -> parser.withSquareBracketQuotation(brackets));
            Names names = new Names();
            try {
                tables.addAll(names.getTables(parsed));
            } catch (UnsupportedOperationException e) {
                // JSqlParser's finder does not know some statements (CREATE INDEX): no names for them
            }
            // in the order the text names them
            tables.sort(Comparator.comparingInt(table -> firstIndexOf(text, table)));
            columns.addAll(names.columns);
            type = typeOf(parsed);
        } catch (JSQLParserException e) {
            errors.add(errorOf(e, script, start, text));
            type = typeOf(text);
        }
        final Stmt stmt = new Stmt(text, start, type, tables, columns, parsed);
        return new IStatementContainer() {
            public IStatement getStatement() {
                return stmt;
            }
        };
    }

    /** @return where the text first names the table as a whole word, or -1 */
    private static int firstIndexOf(String text, String table) {
        Matcher matcher = Pattern.compile("(?<![\\w$#])" + Pattern.quote(table) + "(?![\\w$#])", //$NON-NLS-1$ //$NON-NLS-2$
                Pattern.CASE_INSENSITIVE).matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }

    private static EnumStatementType typeOf(Statement parsed) {
        if (parsed instanceof Select) {
            return EnumStatementType.SELECT;
        } else if (parsed instanceof Insert) {
            return EnumStatementType.INSERT;
        } else if (parsed instanceof Update) {
            return EnumStatementType.UPDATE;
        } else if (parsed instanceof Delete) {
            return EnumStatementType.DELETE;
        } else if (parsed instanceof Merge) {
            return EnumStatementType.MERGE;
        } else if (parsed instanceof Alter) {
            return EnumStatementType.ALTER;
        } else if (parsed instanceof Drop) {
            return EnumStatementType.DROP;
        } else if (parsed.getClass().getSimpleName().startsWith("Create")) { //$NON-NLS-1$
            return EnumStatementType.CREATE;
        }
        return EnumStatementType.OTHER;
    }

    /** Kind of a statement that does not parse, from its first keyword. */
    private static EnumStatementType typeOf(String text) {
        String keyword = text.trim().split("[\\s(]+", 2)[0].toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
        if (keyword.equals("WITH")) { //$NON-NLS-1$
            return EnumStatementType.SELECT;
        }
        for (EnumStatementType type : EnumStatementType.values()) {
            if (type.name().equals(keyword)) {
                return type;
            }
        }
        return EnumStatementType.OTHER;
    }

    private static IErrorEvent errorOf(JSQLParserException e, String script, int start, String text) {
        Throwable cause = e;
        while (!(cause instanceof ParseException) && cause.getCause() != null) {
            cause = cause.getCause();
        }
        int offset = start;
        if (cause instanceof ParseException && ((ParseException) cause).currentToken != null) {
            ParseException pe = (ParseException) cause;
            net.sf.jsqlparser.parser.Token token = pe.currentToken.next != null ? pe.currentToken.next : pe.currentToken;
            offset = start + offsetOf(text, token.beginLine, token.beginColumn);
        }
        String message = String.valueOf(cause.getMessage()).trim().split("\\R", 2)[0]; //$NON-NLS-1$
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < offset && i < script.length(); i++) {
            if (script.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return new Error(message, offset, line, offset - lineStart + 1);
    }

    private static int offsetOf(String text, int line, int column) {
        int offset = 0;
        for (int l = 1; l < line && offset < text.length(); offset++) {
            if (text.charAt(offset) == '\n') {
                l++;
            }
        }
        return Math.min(text.length(), offset + Math.max(0, column - 1));
    }

    /** Splits the script into the [start, end) ranges of its statements, trimmed, terminators left out. */
    static List<int[]> split(String script) {
        List<int[]> ranges = new ArrayList<int[]>();
        int n = script.length();
        int start = 0;
        boolean hasCode = false;
        int i = 0;
        while (i <= n) {
            char c = i < n ? script.charAt(i) : ';';
            if (i < n && (c == '\'' || c == '"')) {
                int close = script.indexOf(c, i + 1);
                i = close < 0 ? n : close + 1;
                hasCode = true;
                continue;
            }
            if (i < n && c == '-' && i + 1 < n && script.charAt(i + 1) == '-') {
                int eol = script.indexOf('\n', i);
                i = eol < 0 ? n : eol;
                continue;
            }
            if (i < n && c == '/' && i + 1 < n && script.charAt(i + 1) == '*') {
                int close = script.indexOf("*/", i + 2); //$NON-NLS-1$
                i = close < 0 ? n : close + 2;
                continue;
            }
            int terminatorEnd = -1;
            if (c == ';') {
                terminatorEnd = i + 1;
            } else if (isLineStart(script, i)) {
                int eol = script.indexOf('\n', i);
                int lineEnd = eol < 0 ? n : eol;
                String line = script.substring(i, lineEnd).trim();
                if (line.equals("/") || line.equalsIgnoreCase("GO")) { //$NON-NLS-1$ //$NON-NLS-2$
                    terminatorEnd = lineEnd;
                }
            }
            if (terminatorEnd >= 0) {
                if (hasCode) {
                    int s = start;
                    int e = Math.min(i, n);
                    s = skipBlank(script, s, e);
                    while (e > s && Character.isWhitespace(script.charAt(e - 1))) {
                        e--;
                    }
                    ranges.add(new int[] { s, e });
                }
                start = Math.min(terminatorEnd, n);
                hasCode = false;
                i = Math.max(terminatorEnd, i + 1);
                continue;
            }
            if (!Character.isWhitespace(c)) {
                hasCode = true;
            }
            i++;
        }
        return ranges;
    }

    /** @return the first offset from s on that is neither white space nor inside a comment */
    private static int skipBlank(String script, int s, int e) {
        while (s < e) {
            if (Character.isWhitespace(script.charAt(s))) {
                s++;
            } else if (script.startsWith("--", s)) { //$NON-NLS-1$
                int eol = script.indexOf('\n', s);
                s = eol < 0 || eol > e ? e : eol + 1;
            } else if (script.startsWith("/*", s) && !script.startsWith("/*+", s)) { //$NON-NLS-1$ //$NON-NLS-2$
                int close = script.indexOf("*/", s + 2); //$NON-NLS-1$
                s = close < 0 || close + 2 > e ? e : close + 2;
            } else {
                break;
            }
        }
        return s;
    }

    private static boolean isLineStart(String script, int i) {
        if (i >= script.length()) {
            return false;
        }
        int j = i - 1;
        while (j >= 0 && script.charAt(j) != '\n' && Character.isWhitespace(script.charAt(j))) {
            j--;
        }
        return j < 0 || script.charAt(j) == '\n';
    }

    /** Collects the tables (JSqlParser's finder) and the columns a statement names. */
    private static class Names extends TablesNamesFinder<Void> {
        final Set<String> columns = new LinkedHashSet<String>();

        @Override
        public <S> Void visit(Column column, S context) {
            columns.add(column.getColumnName());
            return super.visit(column, context);
        }
    }

    private static class Stmt implements IStatement {
        private final String sql;
        private final int offset;
        private final EnumStatementType type;
        private final List<String> tables;
        private final List<String> columns;
        private final Statement parsed;

        Stmt(String sql, int offset, EnumStatementType type, List<String> tables, List<String> columns, Statement parsed) {
            this.sql = sql;
            this.offset = offset;
            this.type = type;
            this.tables = tables;
            this.columns = columns;
            this.parsed = parsed;
        }

        public String getSQL() {
            return sql;
        }

        public EnumStatementType getType() {
            return type;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return sql.length();
        }

        public List<String> getTables() {
            return tables;
        }

        public List<String> getColumns() {
            return columns;
        }

        public Statement getParsedStatement() {
            return parsed;
        }

        @Override
        public String toString() {
            return sql;
        }
    }

    private static class Error implements IErrorEvent {
        private final String message;
        private final int offset;
        private final int line;
        private final int column;

        Error(String message, int offset, int line, int column) {
            this.message = message;
            this.offset = offset;
            this.line = line;
            this.column = column;
        }

        public String getMessage() {
            return message;
        }

        public int getOffset() {
            return offset;
        }

        public int getLine() {
            return line;
        }

        public int getColumn() {
            return column;
        }
    }
}
