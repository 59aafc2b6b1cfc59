package com.lanronia.sqltuner.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

/**
 * Helpers over tuning cases: the case tree, markers, result categories, relative values and the context
 * statements that set a case's catalog and schema.
 */
public final class TuningCaseUtils {

    /** Matches a bind-variable reference such as {@code :name}, not a PostgreSQL {@code ::} cast. */
    public static final Pattern BIND_VARIABLE = Pattern.compile("(?<![:\\w]):([A-Za-z_][A-Za-z0-9_$#]*)");

    private TuningCaseUtils() {
    }

    /** The case and all its descendants, depth first, parents first. */
    public static List<ETTuningCase> getAllCases(ETTuningCase tuningCase) {
        List<ETTuningCase> all = new ArrayList<ETTuningCase>();
        for (Iterator<?> it = new TuningCaseIterator(tuningCase); it.hasNext();) {
            all.add((ETTuningCase) it.next());
        }
        return all;
    }

    /** The given cases and all their descendants, in order. */
    public static List<ETTuningCase> getAllCases(Collection<ETTuningCase> cases) {
        List<ETTuningCase> all = new ArrayList<ETTuningCase>();
        for (ETTuningCase tuningCase : cases) {
            all.addAll(getAllCases(tuningCase));
        }
        return all;
    }

    public static ETTuningCase getRoot(ETTuningCase tuningCase) {
        ETTuningCase root = tuningCase;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public static boolean containsMarkerType(ETTuningCase tuningCase, ETEnumMarkerType type) {
        return !getCaseMarkers(tuningCase, type).isEmpty();
    }

    public static void addMarker(ETTuningCase tuningCase, ETEnumMarkerType type, String message) {
        CaseMarker marker = ETTuningFactory.eINSTANCE.createCaseMarker();
        marker.setType(type);
        marker.setMessage(message);
        tuningCase.getMarkers().add(marker);
    }

    public static List<CaseMarker> getCaseMarkers(ETTuningCase tuningCase, ETEnumMarkerType type) {
        List<CaseMarker> markers = new ArrayList<CaseMarker>();
        for (CaseMarker marker : tuningCase.getMarkers()) {
            if (marker.getType() == type) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /** True when the case has a statement and no marker that stops it from running. */
    public static boolean isValidForExecution(ETTuningCase tuningCase) {
        return (tuningCase.getStatement() != null) && !hasErrorMarkers(tuningCase)
                && !containsMarkerType(tuningCase, ETEnumMarkerType.BIND_VARIABLE);
    }

    /** True when the case has a marker of the semantic kinds, which make it unusable. */
    public static boolean hasErrorMarkers(ETTuningCase tuningCase) {
        return containsMarkerType(tuningCase, ETEnumMarkerType.SEMANTIC)
                || containsMarkerType(tuningCase, ETEnumMarkerType.SEMANTIC_TABLE)
                || containsMarkerType(tuningCase, ETEnumMarkerType.SEMANTIC_COLUMN);
    }

    /**
     * The result categories of a case, measured against its root: worse plan cost, worse elapsed time,
     * not the best cost of its tree, the same cost as the root (same plan), and its optimization state.
     */
    public static List<EnumTuningCaseCategory> getCategories(ETTuningCase tuningCase) {
        List<EnumTuningCaseCategory> categories = new ArrayList<EnumTuningCaseCategory>();
        ETTuningCase root = getRoot(tuningCase);
        if (tuningCase.getOptimizationState() == ETEnumOptimizationState.NON_OPTIMIZABLE) {
            categories.add(EnumTuningCaseCategory.NON_OPTIMIZABLE_CASES);
        } else if (tuningCase.getOptimizationState() == ETEnumOptimizationState.OPTIMIZED) {
            categories.add(EnumTuningCaseCategory.OPTIMIZED_CASES);
        }
        if ((root == tuningCase) || (tuningCase.getCost() == null)) {
            BigDecimal elapsed = getMetric(tuningCase, ETEnumExecutionMetrics.ELAPSED_TIME);
            BigDecimal rootElapsed = getMetric(root, ETEnumExecutionMetrics.ELAPSED_TIME);
            if ((root != tuningCase) && (elapsed != null) && (rootElapsed != null) && (elapsed.compareTo(rootElapsed) > 0)) {
                categories.add(EnumTuningCaseCategory.WORSE_ELAPSED_TIME_TUNING_CASES);
            }
            return categories;
        }
        Float rootCost = root.getCost();
        if (rootCost != null) {
            if (tuningCase.getCost().floatValue() > rootCost.floatValue()) {
                categories.add(EnumTuningCaseCategory.WORSE_PLAN_COST_TUNING_CASES);
            } else if (tuningCase.getCost().floatValue() == rootCost.floatValue()) {
                categories.add(EnumTuningCaseCategory.SAME_PLAN);
            }
        }
        BigDecimal elapsed = getMetric(tuningCase, ETEnumExecutionMetrics.ELAPSED_TIME);
        BigDecimal rootElapsed = getMetric(root, ETEnumExecutionMetrics.ELAPSED_TIME);
        if ((elapsed != null) && (rootElapsed != null) && (elapsed.compareTo(rootElapsed) > 0)) {
            categories.add(EnumTuningCaseCategory.WORSE_ELAPSED_TIME_TUNING_CASES);
        }
        float best = Float.MAX_VALUE;
        for (ETTuningCase other : getAllCases(root)) {
            if ((other.getCost() != null) && (other.getCost().floatValue() < best)) {
                best = other.getCost().floatValue();
            }
        }
        if (tuningCase.getCost().floatValue() > best) {
            categories.add(EnumTuningCaseCategory.ALL_BUT_BEST_COST);
        }
        return categories;
    }

    /**
     * The case's cost ("Cost") or elapsed time ("ElapsedTime") relative to its root's, as a percentage
     * where 50 equals the root, capped at 100; null when either value is unknown.
     */
    public static BigDecimal getRelativeValue(ETTuningCase tuningCase, String valueName) {
        ETTuningCase root = getRoot(tuningCase);
        BigDecimal value = getValue(tuningCase, valueName);
        BigDecimal rootValue = getValue(root, valueName);
        if ((value == null) || (rootValue == null)) {
            return null;
        }
        if (rootValue.signum() == 0) {
            return BigDecimal.valueOf(value.signum() == 0 ? 50 : 100);
        }
        BigDecimal relative = value.multiply(BigDecimal.valueOf(50)).divide(rootValue, 2, RoundingMode.HALF_UP);
        return relative.min(BigDecimal.valueOf(100));
    }

    private static BigDecimal getValue(ETTuningCase tuningCase, String valueName) {
        if ("Cost".equals(valueName)) {
            return tuningCase.getCost() == null ? null : new BigDecimal(tuningCase.getCost().toString());
        }
        return getMetric(tuningCase, ETEnumExecutionMetrics.ELAPSED_TIME);
    }

    private static BigDecimal getMetric(ETTuningCase tuningCase, ETEnumExecutionMetrics metric) {
        return tuningCase.isSetStatistics() ? tuningCase.getStatistics().get(metric) : null;
    }

    /** Sets the context statements of the case and of its descendants. */
    public static void updateContextStatements(ETTuningCase tuningCase, ETTuningJobManager manager) {
        updateContextStatements(tuningCase, manager, true);
    }

    /**
     * Sets the context statements of a case: the statements, run before it, that make its catalog and
     * schema current. They are the first setup statements; earlier context statements are replaced.
     *
     * @param withChildren also update the case's descendants
     */
    public static void updateContextStatements(ETTuningCase tuningCase, ETTuningJobManager manager, boolean withChildren) {
        List<ETTuningCase> cases = withChildren ? getAllCases(tuningCase) : List.of(tuningCase);
        EnumServerType serverType = manager.getTuningJob().getServerType();
        for (ETTuningCase current : cases) {
            List<String> setup = current.getSetupStatements();
            setup.removeIf(TuningCaseUtils::isContextStatement);
            List<String> context = getContextStatements(serverType, manager.getCatalog(current), manager.getSchema(current));
            setup.addAll(0, context);
        }
    }

    private static final String[] CONTEXT_PREFIXES = { "USE ", "SET search_path TO ", "ALTER SESSION SET CURRENT_SCHEMA = ",
            "SET SCHEMA " };

    private static boolean isContextStatement(String statement) {
        for (String prefix : CONTEXT_PREFIXES) {
            if (statement.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The statements that make a catalog and schema current on a server type. */
    public static List<String> getContextStatements(EnumServerType serverType, String catalog, String schema) {
        List<String> statements = new ArrayList<String>();
        if (serverType == EnumServerType.POSTGRESQL) {
            if (schema != null) {
                statements.add(CONTEXT_PREFIXES[1] + quote(schema, '"'));
            }
        } else if (serverType == EnumServerType.ORACLE) {
            if (schema != null) {
                statements.add(CONTEXT_PREFIXES[2] + quote(schema, '"'));
            }
        } else if (serverType == EnumServerType.DB2) {
            if (schema != null) {
                statements.add(CONTEXT_PREFIXES[3] + quote(schema, '"'));
            }
        } else if ((serverType == EnumServerType.SQLSERVER) || (serverType == EnumServerType.SYBASE)) {
            if (catalog != null) {
                statements.add(CONTEXT_PREFIXES[0] + quote(catalog, '"'));
            }
        }
        return statements;
    }

    private static String quote(String name, char quote) {
        return quote + name.replace(String.valueOf(quote), String.valueOf(quote) + quote) + quote;
    }

    /**
     * The case's statement as a server sees it without the bind values: each {@code :name} reference
     * becomes the server's bind placeholder ({@code ?} when no other form is known).
     */
    public static String removeBindVariablesValues(ETTuningCase tuningCase, ETTuningJobManager manager,
            ServerIdentifier serverIdentifier) {
        String statement = tuningCase.getStatement();
        if (statement == null) {
            return null;
        }
        if ((serverIdentifier != null) && (serverIdentifier.getServerType() == EnumServerType.ORACLE)) {
            return statement;
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = BIND_VARIABLE.matcher(statement);
        int position = 0;
        while (matcher.find()) {
            position++;
            String replacement = (serverIdentifier != null) && (serverIdentifier.getServerType() == EnumServerType.POSTGRESQL)
                    ? "\\$" + position : "?";
            matcher.appendReplacement(result, replacement);
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** The bind variable of a case with a name, or null. */
    public static ETBindVariable getBindVariable(ETTuningCase tuningCase, String name) {
        for (ETBindVariable variable : tuningCase.getBindVariables()) {
            if (name.equalsIgnoreCase(variable.getName())) {
                return variable;
            }
        }
        return null;
    }
}
