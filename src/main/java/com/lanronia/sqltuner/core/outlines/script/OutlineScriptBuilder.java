package com.lanronia.sqltuner.core.outlines.script;

import com.lanronia.sqltuner.core.outlines.OutlinesUtil;

/**
 * Builds the Oracle (below 11.1) script that stores the plan of a hinted statement as the outline
 * of the original statement: both get an outline, the two outlines swap their hints in the OUTLN
 * tables, and the hinted statement's outline is dropped.
 */
@SuppressWarnings("nls")
public class OutlineScriptBuilder {

    /** Suffix of the temporary outline of the hinted statement. */
    private static final String HINTED_SUFFIX = "_H";

    /**
     * @param outlineName the name as typed: upper-cased unless in double quotes
     * @param category the category; the default one is left out of the CREATE OUTLINE
     * @param dsId the datasource (the script is in Oracle syntax whatever it is)
     * @param schema the schema the statements are parsed in, or null for the connected user's
     */
    public String getScript(String outlineName, String category, String dsId, String schema, String originalStatement,
            String hintStatement) {
        String name = OutlinesUtil.getStoredName(outlineName);
        String hintedName = (name.length() > 28 ? name.substring(0, 28) : name) + HINTED_SUFFIX;
        StringBuilder sb = new StringBuilder();
        if (schema != null && schema.length() > 0) {
            sb.append("ALTER SESSION SET CURRENT_SCHEMA = ").append(OutlinesUtil.delimit(schema)).append(";\n");
        }
        sb.append(create(name, category, originalStatement));
        sb.append(create(hintedName, category, hintStatement));
        String both = " IN (" + literal(name) + ", " + literal(hintedName) + ")";
        sb.append("UPDATE OUTLN.OL$HINTS SET OL_NAME = ").append(swap("OL_NAME", name, hintedName)).append(" WHERE OL_NAME").append(both).append(";\n");
        sb.append("UPDATE OUTLN.OL$ o SET HINTCOUNT = (SELECT h.HINTCOUNT FROM OUTLN.OL$ h WHERE h.OL_NAME = ")
                .append(swap("o.OL_NAME", name, hintedName)).append(") WHERE o.OL_NAME").append(both).append(";\n");
        sb.append("COMMIT;\n");
        sb.append("DROP OUTLINE ").append(OutlinesUtil.delimit(hintedName)).append(";\n");
        return sb.toString();
    }

    private static String create(String name, String category, String statement) {
        StringBuilder sb = new StringBuilder("CREATE OR REPLACE OUTLINE ").append(OutlinesUtil.delimit(name));
        if (category != null && category.length() > 0 && !category.equalsIgnoreCase(OutlinesUtil.DEFAULT_CATEGORY)) {
            sb.append(" FOR CATEGORY ").append(OutlinesUtil.delimit(OutlinesUtil.getStoredName(category)));
        }
        String text = statement.trim();
        while (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        return sb.append(" ON ").append(text).append(";\n").toString();
    }

    /** The other name of the pair for the name in the column. */
    private static String swap(String column, String name, String hintedName) {
        return "DECODE(" + column + ", " + literal(hintedName) + ", " + literal(name) + ", " + literal(name) + ", "
                + literal(hintedName) + ")";
    }

    private static String literal(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
