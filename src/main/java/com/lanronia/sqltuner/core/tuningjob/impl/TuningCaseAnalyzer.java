package com.lanronia.sqltuner.core.tuningjob.impl;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatement;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.utils.ETParserVersionSupport;

/**
 * Finds the tables a case's statement reads and the columns its predicates compare, with how they are
 * compared (bind variable or literal, equality or range).
 */
public class TuningCaseAnalyzer {

    private static final Pattern TABLE_ALIAS = Pattern.compile(
            "(?i)(?:\\bFROM|\\bJOIN|,)\\s+([\\w$#.\"]+)(?:\\s+(?:AS\\s+)?(?!JOIN\\b)([A-Za-z_][\\w$#]*))?"); //$NON-NLS-1$

    private static final Set<String> NOT_ALIASES = Set.of("WHERE", "JOIN", "ON", "LEFT", "RIGHT", "INNER", "OUTER", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            "FULL", "CROSS", "GROUP", "ORDER", "HAVING", "UNION", "SET", "USING", "LIMIT", "NATURAL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

    private final ETTuningJobManager manager;

    private final ETTuningCase tuningCase;

    private final IStatement statement;

    public TuningCaseAnalyzer(ETTuningJobManager manager, ETTuningCase tuningCase) {
        this.manager = manager;
        this.tuningCase = tuningCase;
        this.statement = parse(tuningCase.getStatement());
    }

    private IStatement parse(String text) {
        IFragmentManager fragments = FragmentManagerFactory.createFragmentManager(manager.getDatasource() == null
                ? ETParserVersionSupport.getDefaultParser(manager.getTuningJob().getServerType())
                : ETParserVersionSupport.getParserVersionByDatasource(manager.getDatasource()));
        try {
            fragments.parse(text == null ? "" : text); //$NON-NLS-1$
        } catch (IOException e) {
            return null;
        }
        return fragments.getStatementCount() == 1 ? fragments.getStatement(0).getStatement() : null;
    }

    /** The tables the statement names, in the case's catalog and (unless qualified) schema. */
    public Set<ObjectIdentifier> getTablesFromTuningcase() {
        Set<ObjectIdentifier> tables = new LinkedHashSet<ObjectIdentifier>();
        if (statement != null) {
            for (String table : statement.getTables()) {
                tables.add(toTable(table));
            }
        }
        return tables;
    }

    /**
     * The columns of the statement's tables, each with how the statement's predicates compare it (the
     * first predicate on it counts). A column is put in its table by its qualifier (a table or an alias),
     * or when the statement reads one table only.
     *
     * @param conditionsOnly leave out the columns no predicate compares
     */
    public Map<ETDatabaseColumnElement, EnumSkewConditionType> getColumnsFromTuningCase(boolean conditionsOnly) {
        Map<ETDatabaseColumnElement, EnumSkewConditionType> columns = new LinkedHashMap<ETDatabaseColumnElement, EnumSkewConditionType>();
        if (statement == null) {
            return columns;
        }
        List<String> tables = statement.getTables();
        Map<String, String> aliases = getAliases(statement.getSQL());
        for (String name : new LinkedHashSet<String>(statement.getColumns())) {
            Matcher matcher = Pattern.compile("(?i)(?<![\\w$#\".])(?:([\\w$#\".]+)\\.)?" + Pattern.quote(name) //$NON-NLS-1$
                    + "(?![\\w$#\"])(?:\\s*(=|<>|!=|<=|>=|<|>|\\bLIKE\\b|\\bBETWEEN\\b|\\bIN\\b)\\s*\\(?\\s*(\\S))?") //$NON-NLS-1$
                    .matcher(statement.getSQL());
            while (matcher.find()) {
                String qualifier = matcher.group(1) == null ? null
                        : (matcher.group(1).contains(".") ? matcher.group(1) : unquote(matcher.group(1))); //$NON-NLS-1$
                String table = qualifier != null ? aliases.getOrDefault(qualifier.toLowerCase(Locale.ENGLISH), qualifier)
                        : (tables.size() == 1 ? tables.get(0) : null);
                EnumSkewConditionType condition = getCondition(matcher.group(2), matcher.group(3));
                if ((table == null) || (conditionsOnly && (condition == EnumSkewConditionType.NONE))) {
                    continue;
                }
                ObjectIdentifier tableId = toTable(table);
                ETDatabaseColumnElement column = new ETDatabaseColumnElement();
                column.setSchema(tableId.getSchema());
                column.setTable(tableId.getName());
                column.setName(unquote(name));
                EnumSkewConditionType known = columns.get(column);
                if ((known == null) || (known == EnumSkewConditionType.NONE)) {
                    columns.put(column, condition);
                }
            }
        }
        return columns;
    }

    /** How an operator compares a column with the value that starts with the given text. */
    private static EnumSkewConditionType getCondition(String operator, String value) {
        if ((operator == null) || Character.isLetter(value.charAt(0)) || (value.charAt(0) == '"')) {
            return EnumSkewConditionType.NONE; // not compared, or compared with another column or a query
        }
        char first = value.charAt(0);
        boolean bind = (first == ':') || (first == '?') || (first == '$') || (first == '@');
        boolean equality = operator.equals("=") || operator.equalsIgnoreCase("IN"); //$NON-NLS-1$ //$NON-NLS-2$
        if (bind) {
            return equality ? EnumSkewConditionType.BIND_EQUALITY : EnumSkewConditionType.BIND_RANGE;
        }
        return equality ? EnumSkewConditionType.LITERAL_EQUALITY : EnumSkewConditionType.LITERAL_RANGE;
    }

    private static Map<String, String> getAliases(String sql) {
        Map<String, String> aliases = new HashMap<String, String>();
        Matcher matcher = TABLE_ALIAS.matcher(sql);
        while (matcher.find()) {
            String alias = matcher.group(2);
            if ((alias != null) && !NOT_ALIASES.contains(alias.toUpperCase(Locale.ENGLISH))) {
                aliases.put(alias.toLowerCase(Locale.ENGLISH), matcher.group(1));
            }
        }
        return aliases;
    }

    private ObjectIdentifier toTable(String written) {
        String[] parts = written.split("\\."); //$NON-NLS-1$
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setCatalog(manager.getCatalog(tuningCase));
        id.setSchema(parts.length > 1 ? unquote(parts[parts.length - 2]) : manager.getSchema(tuningCase));
        id.setName(unquote(parts[parts.length - 1]));
        id.setType(EnumObjectType.TABLE);
        return id;
    }

    private static String unquote(String name) {
        return name.startsWith("\"") && name.endsWith("\"") && (name.length() > 1) ? name.substring(1, name.length() - 1) : name; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
