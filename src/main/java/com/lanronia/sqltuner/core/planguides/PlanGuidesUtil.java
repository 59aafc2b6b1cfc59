package com.lanronia.sqltuner.core.planguides;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintCategory;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

/**
 * Text helpers for SQL Server plan guides: the OPTION clause of a hint, module names and the
 * parameters of a statement with bind variables.
 */
@SuppressWarnings("nls")
public final class PlanGuidesUtil {

    /** The hints a TEMPLATE plan guide accepts. */
    public static final String[] PARAMETERIZATION_HINTS = { "OPTION (PARAMETERIZATION FORCED)",
            "OPTION (PARAMETERIZATION SIMPLE)" };

    private PlanGuidesUtil() {
    }

    /** Whether a plan guide can carry the hint: only SQL Server query hints (OPTION clause). */
    public static boolean shouldApply(EnumHintType hintType) {
        return hintType != null && hintType.getCategory() == EnumHintCategory.SQLSERVER_QUERY_HINTS;
    }

    /** The OPTION clause of the hint (default parameter), or "" when there is none or it does not apply. */
    public static String getNameforHint(EnumHintType hintType) {
        return shouldApply(hintType) ? "OPTION (" + hintType.getHint(null) + ")" : "";
    }

    public static String getHintForTemplateQuery() {
        return PARAMETERIZATION_HINTS[0];
    }

    /** The @module_or_batch name of an OBJECT guide: schema.object, or the name alone without a schema. */
    public static String getPlanGuideObjectName(String schema, String name) {
        return schema == null || schema.length() == 0 ? name : schema + "." + name;
    }

    /** The hint trimmed, wrapped in OPTION (...) unless it already is an OPTION clause; "" stays "". */
    public static String fixHintText(String hint) {
        String text = hint == null ? "" : hint.trim();
        if (text.length() == 0 || text.toUpperCase().startsWith("OPTION")) {
            return text;
        }
        return "OPTION (" + text + ")";
    }

    /** The statement with each :name bind reference replaced by the variable's value as a literal. */
    public static String replaceBindVariablesInStatement(String statement, List<ETBindVariable> variables) {
        Map<String, ETBindVariable> byName = new LinkedHashMap<String, ETBindVariable>();
        for (ETBindVariable variable : variables) {
            byName.put(variable.getName().toUpperCase(), variable);
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = TuningCaseUtils.BIND_VARIABLE.matcher(statement);
        while (matcher.find()) {
            ETBindVariable variable = byName.get(matcher.group(1).toUpperCase());
            String literal = variable == null ? matcher.group() : toLiteral(variable);
            matcher.appendReplacement(result, Matcher.quoteReplacement(literal));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** The @params declaration of the statement's bind variables, in order of first use: "@a int, @b varchar(10)". */
    public static String getParametersFromStatement(String statement, ETTuningCase tuningCase) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        Matcher matcher = TuningCaseUtils.BIND_VARIABLE.matcher(statement);
        while (matcher.find()) {
            String name = matcher.group(1);
            if (!parameters.containsKey(name.toUpperCase())) {
                ETBindVariable variable = TuningCaseUtils.getBindVariable(tuningCase, name);
                parameters.put(name.toUpperCase(), "@" + name + " " + (variable != null ? variable.getType() : "sql_variant"));
            }
        }
        return String.join(", ", parameters.values());
    }

    private static String toLiteral(ETBindVariable variable) {
        Object value = variable.getValue();
        if (variable.isUseNull() || value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "N'" + value.toString().replace("'", "''") + "'";
    }
}
