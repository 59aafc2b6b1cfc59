/* Stand-in for the host platform's com.idera.sql.facilities.format.SQLFormatter (not available): formats SQL
 * with the served formatter com.github.vertical_blank.sqlformatter, in the dialect of the parser version. */
package com.idera.sql.facilities.format;

import com.github.vertical_blank.sqlformatter.SqlFormatter;
import com.github.vertical_blank.sqlformatter.core.FormatConfig;
import com.github.vertical_blank.sqlformatter.languages.Dialect;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import java.io.IOException;
import java.util.Arrays;

public class SQLFormatter {

    private final EnumParserVersion parserVersion;
    private final SQLFormatOptions options;

    SQLFormatter(EnumParserVersion parserVersion, SQLFormatOptions options) {
        this.parserVersion = parserVersion;
        this.options = options;
    }

    public SQLFormatResult format(String script) throws IOException {
        return format(script, 0, script.length());
    }

    /**
     * Formats the part of the script from offset on, length characters (cut at the script's end).
     *
     * @return the whole script with that part formatted
     */
    public SQLFormatResult format(String script, int offset, int length) throws IOException {
        int start = Math.max(0, Math.min(offset, script.length()));
        int end = Math.max(start, Math.min(script.length(), offset + length));
        String part = script.substring(start, end);
        if (part.trim().length() == 0) {
            return new SQLFormatResult(script);
        }
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < options.getInt(SQLFormatOptions.INDENT_SIZE); i++) {
            indent.append(' ');
        }
        FormatConfig config = FormatConfig.builder()
                .indent(indent.toString())
                .maxColumnLength(options.getInt(SQLFormatOptions.RIGHT_MARGIN))
                .uppercase(Boolean.parseBoolean(options.get(SQLFormatOptions.UPPERCASE_KEYWORDS)))
                .linesBetweenQueries(options.getInt(SQLFormatOptions.LINES_BETWEEN_STATEMENTS))
                .build();
        String formatted;
        try {
            // "=>" (named arguments) is one operator. T-SQL's N'' type would end N'...' at a doubled quote, so
            // N is taken as a prefix (a named placeholder, kept as written) to a '' literal instead.
            formatted = SqlFormatter.of(dialect()).extend(c -> dialect() != Dialect.TSql ? c.plusOperators("=>")
                    : c.withStringTypes(Arrays.asList("\"\"", "''", "``", "[]")).plusNamedPlaceholderTypes("N"))
                    .format(part, config);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
        return new SQLFormatResult(script.substring(0, start) + formatted + script.substring(end));
    }

    private Dialect dialect() {
        if (parserVersion == null) {
            return Dialect.StandardSql;
        }
        switch (parserVersion) {
        case ORACLE_92:
        case ORACLE_10:
        case ORACLE_11:
        case ORACLE_12:
            return Dialect.PlSql;
        case SQLSERVER:
        case SYBASE:
            return Dialect.TSql;
        case DB2:
            return Dialect.Db2;
        case MYSQL:
            return Dialect.MySql;
        case POSTGRESQL:
            return Dialect.PostgreSql;
        default:
            return Dialect.StandardSql;
        }
    }
}
