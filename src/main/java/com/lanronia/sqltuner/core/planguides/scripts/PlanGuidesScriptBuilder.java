package com.lanronia.sqltuner.core.planguides.scripts;

import com.lanronia.sqltuner.core.planguides.EnumPlanGuideType;

/**
 * Builds the T-SQL scripts (SQL Server 2005+) that create a plan guide, or drop, enable or disable
 * one with sp_control_plan_guide. Each statement ends with ";" and a new line.
 */
@SuppressWarnings("nls")
public class PlanGuidesScriptBuilder {

    public static final String DROP = "DROP";
    public static final String ENABLE = "ENABLE";
    public static final String DISABLE = "DISABLE";

    /**
     * USE [catalog]; then, when editing, the drop of the guide of that name; then its
     * sp_create_plan_guide. Empty module, parameters or hints become NULL.
     */
    public String getPlanGuideCreationScript(String catalog, String name, String statement, EnumPlanGuideType type,
            String moduleOrBatch, String params, String hints, boolean isEdit) {
        StringBuilder sb = new StringBuilder();
        if (catalog != null && catalog.length() > 0) {
            sb.append("USE [").append(catalog.replace("]", "]]")).append("];\n");
        }
        if (isEdit) {
            sb.append(getPlanGuideControlScript(DROP, name));
        }
        sb.append("EXEC sp_create_plan_guide @name = ").append(unicode(name));
        sb.append(", @stmt = ").append(unicode(statement));
        sb.append(", @type = ").append(unicode(type.name()));
        sb.append(", @module_or_batch = ").append(type == EnumPlanGuideType.TEMPLATE ? "NULL" : unicode(moduleOrBatch));
        sb.append(", @params = ").append(unicode(params));
        sb.append(", @hints = ").append(unicode(hints)).append(";\n");
        return sb.toString();
    }

    /** sp_control_plan_guide for DROP, ENABLE or DISABLE of one guide. */
    public String getPlanGuideControlScript(String operation, String name) {
        return "EXEC sp_control_plan_guide " + unicode(operation) + ", " + unicode(name) + ";\n";
    }

    /** N'text' with quotes doubled, or NULL for an empty value. */
    private static String unicode(String value) {
        if (value == null || value.trim().length() == 0) {
            return "NULL";
        }
        return "N'" + value.replace("'", "''") + "'";
    }
}
