/* Stand-in for the host platform's com.lanronia.diagram.generator.ModelGeneratorJob (not available): builds the query
 * model of a statement and its index analysis. The statement is parsed by the com.idera.sql stand-in (JSqlParser);
 * tables, views, columns and indexes come from the server's catalogue (JDBC DatabaseMetaData); an index is used when
 * the server's execution plan (EXPLAIN, PostgreSQL and MySQL) names it. Suggested are single-column indexes on the
 * columns the statement filters or joins on that no existing index of the table leads with. */
package com.lanronia.diagram.generator;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatement;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.diagram.emf.Column;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.EnumIndexProperty;
import com.lanronia.diagram.emf.FragmentReferenceInfo;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.QueryContainer;
import com.lanronia.diagram.emf.ReferredElement;
import com.lanronia.diagram.emf.Relationship;
import com.lanronia.diagram.emf.RootQuery;
import com.lanronia.diagram.emf.Table;
import com.lanronia.diagram.emf.TableContainer;
import com.lanronia.diagram.emf.View;
import com.lanronia.talon.core.utils.ETParserVersionSupport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Parses the statement, then on one pooled connection fills a RootQuery: Finder walks the parse
 * tree recording each table, column and WHERE or ON condition with its enclosing PlainSelect, and
 * Analysis looks the tables and columns up through DatabaseMetaData, nests them in query
 * containers, resolves condition columns and equality joins, and marks an index used when its name
 * appears in EXPLAIN output (PostgreSQL and MySQL only). Suggested single-column indexes go to a
 * separate list, not into the tables. Parse and SQL failures become messages in the ERROR or
 * WARNING set, and an unparsable statement still returns OK with an empty model. The catalog
 * argument is not kept.
 */
public class ModelGeneratorJob extends Job {

    private final IConnectionPoolProvider provider;
    private final String schema;
    private final String statement;
    private final String processedStatement;
    private final List<String> setupStatements;
    private final List<String> cleanupStatements;
    private final Map<Integer, Set<String>> errors = new HashMap<Integer, Set<String>>();
    private final List<Index> suggestedIndexes = new ArrayList<Index>();
    private RootQuery model;
    private volatile boolean cancelled;

    ModelGeneratorJob(IConnectionPoolProvider provider, String catalog, String schema, String statement,
            String processedStatement, String title, List<String> setupStatements, List<String> cleanupStatements) {
        super(title);
        this.provider = provider;
        this.schema = schema;
        this.statement = statement;
        this.processedStatement = processedStatement == null ? statement : processedStatement;
        this.setupStatements = setupStatements;
        this.cleanupStatements = cleanupStatements;
        errors.put(IStatus.ERROR, new LinkedHashSet<String>());
        errors.put(IStatus.WARNING, new LinkedHashSet<String>());
    }

    /** @return the query model, null until the job has run */
    public RootQuery getModel() {
        return model;
    }

    /** @return the indexes suggested for the statement (not yet in the model's tables) */
    public Collection<Index> getSuggestedIndexes() {
        return suggestedIndexes;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** @return the error and warning messages of the run by severity (IStatus.ERROR, IStatus.WARNING) */
    public Map<Integer, Set<String>> getErrors() {
        return errors;
    }

    @Override
    protected void canceling() {
        cancelled = true;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IETDatasource datasource = provider.getDatasource();
        RootQuery query = new RootQuery();
        IFragmentManager fragments = FragmentManagerFactory.createFragmentManager(
                ETParserVersionSupport.getParserVersionByDatasource(datasource));
        try {
            fragments.parse(statement);
        } catch (IOException e) {
            errors.get(IStatus.ERROR).add(e.getMessage());
        }
        IStatement parsed = fragments.getStatementCount() == 0 ? null : fragments.getStatement(0).getStatement();
        if (parsed == null || parsed.getParsedStatement() == null) {
            errors.get(IStatus.ERROR).add("The statement cannot be parsed: " + statement); //$NON-NLS-1$
            model = query;
            return Status.OK_STATUS;
        }
        ConnectionPool pool = new ConnectionPool(datasource);
        try {
            Connection connection = pool.checkoutConnection();
            new Analysis(connection, datasource.getServerType(), parsed, query).run();
            pool.checkinConnection(connection);
        } catch (SQLException | IllegalStateException e) {
            errors.get(IStatus.ERROR).add(e.getMessage());
        } finally {
            pool.close();
        }
        if (monitor.isCanceled()) {
            cancelled = true;
            return Status.CANCEL_STATUS;
        }
        model = query;
        return Status.OK_STATUS;
    }

    /** One run of the analysis on one connection. */
    private final class Analysis {
        private final Connection connection;
        private final DatabaseMetaData meta;
        private final EnumServerType serverType;
        private final IStatement parsed;
        private final RootQuery query;
        /** Columns the statement filters or joins on. */
        private final Set<Column> predicateColumns = new LinkedHashSet<Column>();
        private final Finder finder = new Finder();
        /** The query container of each query of the statement (a top-level query: the root). */
        private final Map<PlainSelect, QueryContainer> containers = new IdentityHashMap<PlainSelect, QueryContainer>();

        Analysis(Connection connection, EnumServerType serverType, IStatement parsed, RootQuery query)
                throws SQLException {
            this.connection = connection;
            this.meta = connection.getMetaData();
            this.serverType = serverType;
            this.parsed = parsed;
            this.query = query;
        }

        void run() throws SQLException {
            finder.getTables(parsed.getParsedStatement());
            for (net.sf.jsqlparser.schema.Table table : finder.tables.keySet()) {
                addNode(table, container(finder.tables.get(table)));
            }
            for (Expression predicate : finder.predicates) {
                predicate.accept(new ExpressionVisitorAdapter<Void>() {
                    @Override
                    public <S> Void visit(net.sf.jsqlparser.schema.Column column, S context) {
                        Column modelColumn = resolve(column);
                        if (modelColumn != null) {
                            predicateColumns.add(modelColumn);
                        }
                        return null;
                    }

                    @Override
                    public <S> Void visit(EqualsTo equalsTo, S context) {
                        addRelationship(equalsTo);
                        return super.visit(equalsTo, context);
                    }
                }, null);
            }
            for (net.sf.jsqlparser.schema.Column column : finder.columns.keySet()) {
                Column modelColumn = resolve(column);
                if (modelColumn != null) {
                    addReference(modelColumn, column.getASTNode());
                }
            }
            String plan = explain();
            for (ContainerNode node : query.getContainerNodes(true, true, true, false)) {
                analyseIndexes((TableContainer) node, plan);
            }
        }

        /** @return the container of a query of the statement, nested in the container of the query around it */
        private QueryContainer container(PlainSelect select) {
            if (select == null || finder.parents.get(select) == null) {
                return query;
            }
            QueryContainer container = containers.get(select);
            if (container == null) {
                container = new QueryContainer();
                container(finder.parents.get(select)).addQuery(container);
                containers.put(select, container);
            }
            return container;
        }

        private void addNode(net.sf.jsqlparser.schema.Table table, QueryContainer container) throws SQLException {
            String name = identifier(table.getName());
            String tableSchema = table.getSchemaName() != null ? identifier(table.getSchemaName())
                    : schema != null ? schema : connection.getSchema();
            ObjectIdentifier id = null;
            boolean isView = false;
            try (ResultSet rs = meta.getTables(null, tableSchema, name, null)) {
                if (rs.next()) {
                    id = GenericFactory.eINSTANCE.createObjectIdentifier();
                    id.setCatalog(usesCatalog() ? rs.getString("TABLE_CAT") : null); //$NON-NLS-1$
                    id.setSchema(rs.getString("TABLE_SCHEM")); //$NON-NLS-1$
                    id.setName(rs.getString("TABLE_NAME")); //$NON-NLS-1$
                    isView = String.valueOf(rs.getString("TABLE_TYPE")).contains("VIEW"); //$NON-NLS-1$ //$NON-NLS-2$
                    id.setType(isView ? EnumObjectType.VIEW : EnumObjectType.TABLE);
                }
            }
            if (id == null) {
                // a common table expression or an object the catalogue does not show
                errors.get(IStatus.WARNING).add("Not found in the catalogue: " + table.getFullyQualifiedName()); //$NON-NLS-1$
                return;
            }
            String alias = table.getAlias() == null ? null : table.getAlias().getName();
            ContainerNode node = isView ? new View(id, alias) : new Table(id, alias);
            try (ResultSet rs = meta.getColumns(id.getCatalog(), id.getSchema(), id.getName(), null)) {
                while (rs.next()) {
                    node.getColumns().add(new Column(rs.getString("COLUMN_NAME"), node)); //$NON-NLS-1$
                }
            }
            addReference(node, table.getASTNode());
            container.addNode(node);
        }

        private boolean usesCatalog() {
            return serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.SYBASE;
        }

        /** An unquoted name as the catalogue stores it; a quoted one without its quotes. */
        private String identifier(String name) throws SQLException {
            if (name.length() > 1 && (name.charAt(0) == '"' || name.charAt(0) == '[' || name.charAt(0) == '`')) {
                return name.substring(1, name.length() - 1);
            }
            if (meta.storesLowerCaseIdentifiers()) {
                return name.toLowerCase(Locale.ENGLISH);
            }
            return meta.storesUpperCaseIdentifiers() ? name.toUpperCase(Locale.ENGLISH) : name;
        }

        /**
         * @return the model column a column of the statement names, by its qualifier or else by its name: in the
         *         column's own query first, then in the queries around it
         */
        private Column resolve(net.sf.jsqlparser.schema.Column column) {
            String qualifier = column.getTable() == null ? null : column.getTable().getName();
            String name = unquote(column.getColumnName());
            for (QueryContainer scope = container(finder.columns.get(column)); scope != null; scope = scope.getContainer()) {
                for (ContainerNode node : scope.getNodes()) {
                    if (qualifier == null || unquote(qualifier).equalsIgnoreCase(node.getAlias() != null ? node.getAlias()
                            : node.getObjectIdentifier().getName())) {
                        Column found = node.getColumn(name);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
            return null;
        }

        private String unquote(String name) {
            return name.length() > 1 && (name.charAt(0) == '"' || name.charAt(0) == '[' || name.charAt(0) == '`')
                    ? name.substring(1, name.length() - 1) : name;
        }

        private void addRelationship(EqualsTo equalsTo) {
            if (!(equalsTo.getLeftExpression() instanceof net.sf.jsqlparser.schema.Column)
                    || !(equalsTo.getRightExpression() instanceof net.sf.jsqlparser.schema.Column)) {
                return;
            }
            net.sf.jsqlparser.schema.Column left = (net.sf.jsqlparser.schema.Column) equalsTo.getLeftExpression();
            net.sf.jsqlparser.schema.Column right = (net.sf.jsqlparser.schema.Column) equalsTo.getRightExpression();
            Column source = resolve(left);
            Column target = resolve(right);
            if (source == null || target == null || source.getDatabaseObject() == target.getDatabaseObject()) {
                return;
            }
            Relationship relationship = new Relationship(source, target, null);
            if (left.getASTNode() != null && right.getASTNode() != null) {
                relationship.getReferenceInfos().add(new FragmentReferenceInfo(
                        parsed.getOffset() + left.getASTNode().jjtGetFirstToken().absoluteBegin - 1,
                        parsed.getOffset() + right.getASTNode().jjtGetLastToken().absoluteEnd - 2));
            }
            query.getRelationships().add(relationship);
        }

        private void addReference(ReferredElement element, SimpleNode node) {
            if (node != null) {
                element.getReferenceInfos().add(new FragmentReferenceInfo(
                        parsed.getOffset() + node.jjtGetFirstToken().absoluteBegin - 1,
                        parsed.getOffset() + node.jjtGetLastToken().absoluteEnd - 2));
            }
        }

        /** @return the text of the statement's execution plan, "" when the server type has no EXPLAIN here */
        private String explain() {
            if (serverType != EnumServerType.POSTGRESQL && serverType != EnumServerType.MYSQL) {
                errors.get(IStatus.WARNING).add("No execution plan for " + serverType.getName() //$NON-NLS-1$
                        + ": index usage is not known"); //$NON-NLS-1$
                return ""; //$NON-NLS-1$
            }
            StringBuilder plan = new StringBuilder();
            try (Statement st = connection.createStatement()) {
                for (String setup : setupStatements) {
                    st.execute(setup);
                }
                try (ResultSet rs = st.executeQuery("EXPLAIN " + processedStatement)) { //$NON-NLS-1$
                    int count = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        for (int i = 1; i <= count; i++) {
                            plan.append(rs.getString(i)).append(' ');
                        }
                        plan.append('\n');
                    }
                } finally {
                    for (String cleanup : cleanupStatements) {
                        st.execute(cleanup);
                    }
                }
            } catch (SQLException e) {
                errors.get(IStatus.ERROR).add("The statement cannot be explained: " + e.getMessage()); //$NON-NLS-1$
            }
            return plan.toString();
        }

        private void analyseIndexes(TableContainer table, String plan) throws SQLException {
            ObjectIdentifier tableId = table.getObjectIdentifier();
            Map<String, Index> indexes = new LinkedHashMap<String, Index>();
            try (ResultSet rs = meta.getIndexInfo(tableId.getCatalog(), tableId.getSchema(), tableId.getName(), false, true)) {
                while (rs.next()) {
                    String name = rs.getString("INDEX_NAME"); //$NON-NLS-1$
                    if (name == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) { //$NON-NLS-1$
                        continue;
                    }
                    Index index = indexes.get(name);
                    if (index == null) {
                        index = new Index(indexIdentifier(tableId, name), table);
                        if (!rs.getBoolean("NON_UNIQUE")) { //$NON-NLS-1$
                            index.getIndexProperties().add(EnumIndexProperty.UNIQUE);
                        }
                        if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexClustered) { //$NON-NLS-1$
                            index.getIndexProperties().add(EnumIndexProperty.CLUSTERED);
                        }
                        indexes.put(name, index);
                    }
                    Column column = table.getColumn(String.valueOf(rs.getString("COLUMN_NAME"))); //$NON-NLS-1$
                    if (column != null) {
                        index.getColumns().add(column);
                    }
                }
            }
            for (Index index : indexes.values()) {
                index.setDdl(ddl(index));
                index.setUsed(Pattern.compile("(?<![\\w$#])\"?" + Pattern.quote(index.getName()) + "\"?(?![\\w$#])", //$NON-NLS-1$ //$NON-NLS-2$
                        Pattern.CASE_INSENSITIVE).matcher(plan).find());
                index.setCandidate(!index.isUsed() && !index.getColumns().isEmpty()
                        && predicateColumns.contains(index.getColumns().get(0)));
                index.setRedundant(!index.isUsed() && isCoveredByAnother(index, indexes.values()));
                table.getIndexes().add(index);
                for (Column column : index.getColumns()) {
                    column.getIndexes().add(index);
                }
            }
            for (Column column : table.getColumns()) {
                if (predicateColumns.contains(column) && !isLeading(column, table.getIndexes()) && !isLeading(column, suggestedIndexes)) {
                    Index index = new Index(indexIdentifier(tableId, suggestedName(table, column)), table);
                    index.setSuggested(true);
                    index.getColumns().add(column);
                    index.setDdl(ddl(index));
                    suggestedIndexes.add(index);
                }
            }
        }

        private boolean isLeading(Column column, Collection<Index> indexes) {
            for (Index index : indexes) {
                if (!index.getColumns().isEmpty() && index.getColumns().get(0) == column) {
                    return true;
                }
            }
            return false;
        }

        /** Whether a non-unique index's columns start another index of the table (the same columns: a unique one). */
        private boolean isCoveredByAnother(Index index, Collection<Index> indexes) {
            if (index.getIndexProperties().contains(EnumIndexProperty.UNIQUE) || index.getColumns().isEmpty()) {
                return false;
            }
            for (Index other : indexes) {
                List<Column> columns = other.getColumns();
                if (other != index && columns.size() >= index.getColumns().size()
                        && columns.subList(0, index.getColumns().size()).equals(index.getColumns())
                        && (columns.size() > index.getColumns().size()
                                || other.getIndexProperties().contains(EnumIndexProperty.UNIQUE))) {
                    return true;
                }
            }
            return false;
        }

        /** table_column_idx in the catalogue's case, at most 30 characters, not a name the table already has. */
        private String suggestedName(TableContainer table, Column column) throws SQLException {
            String base = identifier(table.getObjectIdentifier().getName() + "_" + column.getName()); //$NON-NLS-1$
            base = base.length() > 26 ? base.substring(0, 26) : base;
            String suffix = identifier("_idx"); //$NON-NLS-1$
            String name = base + suffix;
            for (int i = 1; isTaken(name, table); i++) {
                name = base + i + suffix;
            }
            return name;
        }

        private boolean isTaken(String name, TableContainer table) {
            List<Index> all = new ArrayList<Index>(table.getIndexes());
            all.addAll(suggestedIndexes);
            for (Index index : all) {
                if (index.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }

        private ObjectIdentifier indexIdentifier(ObjectIdentifier tableId, String name) {
            ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
            id.setCatalog(tableId.getCatalog());
            id.setSchema(tableId.getSchema());
            id.setName(name);
            id.setType(EnumObjectType.INDEX);
            return id;
        }

        private String ddl(Index index) {
            StringBuilder columns = new StringBuilder();
            for (Column column : index.getColumns()) {
                columns.append(columns.length() > 0 ? ", " : "").append(column.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return "CREATE " + (index.getIndexProperties().contains(EnumIndexProperty.UNIQUE) ? "UNIQUE " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "INDEX " + index.getName() + " ON " + index.getParentIdentifiedObject().getObjectIdentifier() //$NON-NLS-1$ //$NON-NLS-2$
                    + " (" + columns + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Collects the tables, the columns and the filter and join conditions of a statement, sub-queries included, each
     * with the query (PlainSelect) it is in (null: the statement itself), and the query around each query.
     */
    private static final class Finder extends TablesNamesFinder<Void> {
        final Map<net.sf.jsqlparser.schema.Table, PlainSelect> tables = new IdentityHashMap<net.sf.jsqlparser.schema.Table, PlainSelect>();
        final Map<net.sf.jsqlparser.schema.Column, PlainSelect> columns = new IdentityHashMap<net.sf.jsqlparser.schema.Column, PlainSelect>();
        final Map<PlainSelect, PlainSelect> parents = new IdentityHashMap<PlainSelect, PlainSelect>();
        final List<Expression> predicates = new ArrayList<Expression>();
        private final Deque<PlainSelect> selects = new ArrayDeque<PlainSelect>();

        @Override
        public <S> Void visit(net.sf.jsqlparser.schema.Table table, S context) {
            tables.putIfAbsent(table, selects.peek());
            return super.visit(table, context);
        }

        @Override
        public <S> Void visit(net.sf.jsqlparser.schema.Column column, S context) {
            columns.putIfAbsent(column, selects.peek());
            return super.visit(column, context);
        }

        @Override
        public <S> Void visit(PlainSelect select, S context) {
            parents.putIfAbsent(select, selects.peek());
            selects.push(select);
            try {
                return visitSelect(select, context);
            } finally {
                selects.pop();
            }
        }

        private <S> Void visitSelect(PlainSelect select, S context) {
            addPredicate(select.getWhere());
            if (select.getJoins() != null) {
                for (Join join : select.getJoins()) {
                    for (Expression on : join.getOnExpressions()) {
                        addPredicate(on);
                    }
                }
            }
            return super.visit(select, context);
        }

        @Override
        public <S> Void visit(Update update, S context) {
            addPredicate(update.getWhere());
            return super.visit(update, context);
        }

        @Override
        public <S> Void visit(Delete delete, S context) {
            addPredicate(delete.getWhere());
            return super.visit(delete, context);
        }

        private void addPredicate(Expression expression) {
            if (expression != null) {
                predicates.add(expression);
            }
        }
    }
}
