/* Stand-in for the host platform's com.idera.sql.facilities.format.SQLFormatOptions (not available): the
 * formatter settings as a map of preference keys (those of the SQL editor's preference store) to values. */
package com.idera.sql.facilities.format;

import java.util.LinkedHashMap;
import java.util.Map;

public class SQLFormatOptions {

    /** Right margin: the longest line before the formatter breaks it. */
    public static final String RIGHT_MARGIN = "SQLFormatter.right_margin"; //$NON-NLS-1$
    /** Spaces per indent level. */
    public static final String INDENT_SIZE = "SQLFormatter.indent_size"; //$NON-NLS-1$
    /** "true" to upper-case the keywords. */
    public static final String UPPERCASE_KEYWORDS = "SQLFormatter.uppercase_keywords"; //$NON-NLS-1$
    /** Blank lines between statements. */
    public static final String LINES_BETWEEN_STATEMENTS = "SQLFormatter.lines_between_statements"; //$NON-NLS-1$

    private final Map<String, String> options = new LinkedHashMap<String, String>();

    /** @return the options with their default values */
    public static SQLFormatOptions getDefaultSettings() {
        SQLFormatOptions result = new SQLFormatOptions();
        result.options.putAll(getDefaults());
        return result;
    }

    /** @return the default value of every option */
    public static Map<String, String> getDefaults() {
        Map<String, String> defaults = new LinkedHashMap<String, String>();
        defaults.put(RIGHT_MARGIN, "80"); //$NON-NLS-1$
        defaults.put(INDENT_SIZE, "2"); //$NON-NLS-1$
        defaults.put(UPPERCASE_KEYWORDS, "false"); //$NON-NLS-1$
        defaults.put(LINES_BETWEEN_STATEMENTS, "1"); //$NON-NLS-1$
        return defaults;
    }

    /** @return a copy of the options, key to value */
    public Map<String, String> getMap() {
        return new LinkedHashMap<String, String>(options);
    }

    public void set(Map<String, String> values) {
        options.putAll(values);
    }

    /** @return the option's value, or its default when unset or blank */
    String get(String key) {
        String value = options.get(key);
        return value == null || value.trim().length() == 0 ? getDefaults().get(key) : value.trim();
    }

    int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return Integer.parseInt(getDefaults().get(key));
        }
    }
}
