/* Stand-in for the host platform's com.idera.sql.facilities.format.SQLFormatterFactory (not available). */
package com.idera.sql.facilities.format;

import com.idera.sql.model.infrastructure.EnumParserVersion;

public final class SQLFormatterFactory {

    private SQLFormatterFactory() {
    }

    public static SQLFormatter create(EnumParserVersion parserVersion, SQLFormatOptions options) {
        return new SQLFormatter(parserVersion, options);
    }
}
