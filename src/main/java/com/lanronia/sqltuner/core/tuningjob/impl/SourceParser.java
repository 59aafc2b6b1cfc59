/*
 * Reads a case source's SQL, splits it into statements with the host's fragment parser and builds
 * one root case for each, filled from the source and set up ready to execute. The text comes from
 * the source's own statement, a workspace or disk file, a PostgreSQL catalog lookup through the
 * job manager's connection pool, or a captured shared-pool statement. Read and parse failures do
 * not escape parse: they become a single case carrying a SEMANTIC marker. The parser version
 * follows the manager's datasource, or the job's server type when there is none, and reparse
 * checks an edited case again the same way.
 */
package com.lanronia.sqltuner.core.tuningjob.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

import com.idera.sql.facilities.describe.SQLObjectDescription;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatement;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumStatementType;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqltuner.core.ETMessages;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumIndexOptimizationState;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETOracleSGASourceType;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.talon.core.utils.ETParserVersionSupport;

/**
 * Turns a source's SQL (its text, a .sql file, a database object's definition, a shared-pool statement)
 * into root cases, one per statement, through the host's parser. A statement that does not parse, or is
 * not DML, gets a SEMANTIC marker.
 */
public class SourceParser {

    /**
     * Statement kinds the tuner can optimize; any other parsed kind gets a SEMANTIC marker and
     * NON_OPTIMIZABLE.
     */
    private static final EnumSet<EnumStatementType> DML = EnumSet.of(EnumStatementType.SELECT, EnumStatementType.INSERT,
            EnumStatementType.UPDATE, EnumStatementType.DELETE, EnumStatementType.MERGE);

    private final ETTuningJobManager manager;

    public SourceParser(ETTuningJobManager manager) {
        this.manager = manager;
    }

    /** A source's name from its type: the file name or the object name; null for others. */
    public static String getDefaultName(ETTuningSourceType sourceType) {
        // A file source with no path falls through to null, as does an object source with no
        // identifier.
        if ((sourceType instanceof ETSQLFileSourceType) && (((ETSQLFileSourceType) sourceType).getPath() != null)) {
            return ((ETSQLFileSourceType) sourceType).getPath().lastSegment();
        }
        if ((sourceType instanceof ETDBObjectSourceType) && (((ETDBObjectSourceType) sourceType).getObjectIdentifier() != null)) {
            return ((ETDBObjectSourceType) sourceType).getObjectIdentifier().getName();
        }
        if (sourceType instanceof ETOracleSGASourceType) {
            return "SGA"; //$NON-NLS-1$
        }
        return null;
    }

    /** The root cases of a source; when its SQL cannot be read, one case with a SEMANTIC marker. */
    public List<ETTuningCase> parse(ETCaseSource source) {
        String text;
        try {
            text = getText(source);
        } catch (Exception e) {
            // Any read failure, including the SQLException of a non-PostgreSQL object source or of
            // an object not found, yields one case with an empty statement; String.valueOf writes
            // a null message as the text null.
            ETTuningCase failed = createCase(source, source.getName(), ""); //$NON-NLS-1$
            TuningCaseUtils.addMarker(failed, ETEnumMarkerType.SEMANTIC, String.valueOf(e.getMessage()));
            return List.of(failed);
        }
        // A fresh fragment manager per call, so this parse's statements and errors stand alone.
        IFragmentManager fragments = FragmentManagerFactory.createFragmentManager(getParserVersion());
        try {
            fragments.parse(text);
        } catch (IOException e) {
            ETTuningCase failed = createCase(source, source.getName(), text);
            TuningCaseUtils.addMarker(failed, ETEnumMarkerType.SEMANTIC, e.getMessage());
            return List.of(failed);
        }
        // The error iterator is shared across the loop: each statement that fails to parse takes
        // the next error in order, so the first unparsed statement gets the first error and the
        // second the second; when errors run out the generic SourceParser_1 message is used.
        Iterator<IErrorEvent> errors = fragments.getErrors().iterator();
        IStatementContainer[] statements = fragments.getStatements();
        List<ETTuningCase> cases = new ArrayList<ETTuningCase>();
        // When the parser finds no statement the returned list is empty.
        for (int i = 0; i < statements.length; i++) {
            IStatement statement = statements[i].getStatement();
            // One statement keeps the source's name; several are numbered from 1, so a source
            // named orders.sql with three statements gives orders.sql (1) to orders.sql (3), which
            // the naming manager then makes unique among existing cases.
            String name = statements.length == 1 ? source.getName() : source.getName() + " (" + (i + 1) + ')'; //$NON-NLS-1$
            ETTuningCase rootCase = createCase(source, manager.getNamingManager().getUniqueCaseName(name), statement.getSQL());
            check(rootCase, statement, errors);
            cases.add(rootCase);
        }
        return cases;
    }

    /** Parses a case's statement again and replaces its semantic markers. */
    public void reparse(ETTuningCase tuningCase) {
        // Old SEMANTIC markers go first so a successful parse leaves none and a failing one leaves
        // only the new marker.
        tuningCase.getMarkers().removeAll(TuningCaseUtils.getCaseMarkers(tuningCase, ETEnumMarkerType.SEMANTIC));
        IFragmentManager fragments = FragmentManagerFactory.createFragmentManager(getParserVersion());
        try {
            fragments.parse(tuningCase.getStatement() == null ? "" : tuningCase.getStatement()); //$NON-NLS-1$
        } catch (IOException e) {
            TuningCaseUtils.addMarker(tuningCase, ETEnumMarkerType.SEMANTIC, e.getMessage());
            return;
        }
        // A case holds exactly one statement; an edit that leaves zero or several is marked and
        // not checked further.
        if (fragments.getStatementCount() != 1) {
            TuningCaseUtils.addMarker(tuningCase, ETEnumMarkerType.SEMANTIC, ETMessages.SourceParser_0);
            return;
        }
        check(tuningCase, fragments.getStatement(0).getStatement(), fragments.getErrors().iterator());
    }

    /**
     * Replaces the display text with the parser's description, then marks the case NON_OPTIMIZABLE
     * with a SEMANTIC marker when the statement has no parse tree or is not DML; a good DML
     * statement keeps its current state and markers.
     */
    private void check(ETTuningCase tuningCase, IStatement statement, Iterator<IErrorEvent> errors) {
        tuningCase.setDisplayText(SQLObjectDescription.getDisplayText(statement));
        if (statement.getParsedStatement() == null) {
            TuningCaseUtils.addMarker(tuningCase, ETEnumMarkerType.SEMANTIC, errors.hasNext() ? errors.next().getMessage() : ETMessages.SourceParser_1);
            tuningCase.setOptimizationState(ETEnumOptimizationState.NON_OPTIMIZABLE);
        } else if (!DML.contains(statement.getType())) {
            TuningCaseUtils.addMarker(tuningCase, ETEnumMarkerType.SEMANTIC, ETMessages.SourceParser_2);
            tuningCase.setOptimizationState(ETEnumOptimizationState.NON_OPTIMIZABLE);
        }
    }

    /**
     * Fields come from the source, so every case of one source shares its catalog, schema, SQL_ID
     * and child number; the id is a fresh UUID.
     */
    private ETTuningCase createCase(ETCaseSource source, String name, String statement) {
        ETTuningCase rootCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        rootCase.setId(EcoreUtil.generateUUID());
        rootCase.setName(name);
        rootCase.setType(ETTuningCaseType.SIMPLE);
        rootCase.setSource(source);
        rootCase.setStatement(statement);
        // The raw statement serves as display text until check sets the parser's description.
        rootCase.setDisplayText(statement);
        rootCase.setCatalog(source.getCatalog());
        rootCase.setSchema(source.getSchema());
        rootCase.setSqlId(source.getSqlId());
        rootCase.setChildNo(source.getChildNo());
        rootCase.setSelected(true);
        rootCase.setOptimizationState(ETEnumOptimizationState.NOT_OPTIMIZED);
        rootCase.setIndexOptimizationState(ETEnumIndexOptimizationState.NOT_ANALYZED);
        rootCase.setExecutionState(ETEnumCaseExecution.READY_TO_EXECUTE);
        // The variables are first rebuilt from the statement, one per :name reference, so the
        // validator that follows flags the case's current set against the manager's datasource.
        BindVariablesHandler.getInstance().updateGlobalBindVariables(rootCase);
        new TuningCaseValidator().flagBindVariables(rootCase, manager.getDatasourceID());
        TuningCaseUtils.updateContextStatements(rootCase, manager, false);
        return rootCase;
    }


    /**
     * With no datasource the job's server type picks the default parser, and a job with no server
     * type is parsed as Oracle.
     */
    private EnumParserVersion getParserVersion() {
        IETDatasource datasource = manager.getDatasource();
        if (datasource != null) {
            return ETParserVersionSupport.getParserVersionByDatasource(datasource);
        }
        EnumServerType serverType = manager.getTuningJob().getServerType();
        return ETParserVersionSupport.getDefaultParser(serverType == null ? EnumServerType.ORACLE : serverType);
    }

    /** The SQL of a source: its own text if it has one, else what its type points at. */
    private String getText(ETCaseSource source) throws Exception {
        // A source's own statement wins over its type, even when it is empty; a type not handled
        // below gives empty text.
        if (source.getStatement() != null) {
            return source.getStatement();
        }
        ETTuningSourceType type = source.getSourceType();
        if (type instanceof ETSQLFileSourceType) {
            return readFile(((ETSQLFileSourceType) type).getPath());
        }
        if (type instanceof ETDBObjectSourceType) {
            return readObject(((ETDBObjectSourceType) type).getObjectIdentifier());
        }
        if (type instanceof ETOracleSGASourceType) {
            return ((ETOracleSGASourceType) type).getStatement().getStatement().getSQL();
        }
        return ""; //$NON-NLS-1$
    }

    /** A workspace file when the path names one, else a file of the file system. */
    private static String readFile(IPath path) throws IOException, CoreException {
        // The workspace is used only while the platform runs and the path exists there, and the
        // file's own charset decodes it; a file of the file system is always read as UTF-8.
        if (Platform.isRunning() && ResourcesPlugin.getWorkspace().getRoot().exists(path)) {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
            try (InputStream in = file.getContents()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(Charset.forName(file.getCharset()));
            }
        }
        return new String(Files.readAllBytes(path.toFile().toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A database object's SQL, read from the server's catalog: a view's query, a function's or
     * procedure's body, or a query of all of a table's rows. Only PostgreSQL's catalog is read.
     */
    private String readObject(ObjectIdentifier object) throws SQLException {
        // Only PostgreSQL catalogs are queried; for other servers this throws, and parse turns
        // that into a marked case.
        if (manager.getTuningJob().getServerType() != EnumServerType.POSTGRESQL) {
            throw new SQLException(ETMessages.SourceParser_3);
        }
        EnumObjectType type = object.getType_();
        String query;
        if (type == EnumObjectType.VIEW) {
            query = "SELECT pg_get_viewdef(c.oid, true) FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace " //$NON-NLS-1$
                    + "WHERE n.nspname = ? AND c.relname = ?"; //$NON-NLS-1$
        } else if ((type == EnumObjectType.PROCEDURE) || (type == EnumObjectType.FUNCTION)) {
            query = "SELECT p.prosrc FROM pg_proc p JOIN pg_namespace n ON n.oid = p.pronamespace " //$NON-NLS-1$
                    + "WHERE n.nspname = ? AND p.proname = ?"; //$NON-NLS-1$
        } else {
            // Tables and other object types need no lookup: the result is a query of every row
            // with each name double-quoted, so schema sales and name Order give SELECT * FROM
            // "sales"."Order", keeping the name's case.
            return "SELECT * FROM " + quote(object.getSchema()) + '.' + quote(object.getName()); //$NON-NLS-1$
        }
        IConnectionPool pool = manager.getConnectionPool();
        // The connection is checked out from the manager's pool and, in the finally block, checked
        // back in rather than closed, whether the query succeeds or throws.
        Connection connection = pool.checkoutConnection();
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, object.getSchema());
            statement.setString(2, object.getName());
            try (ResultSet rs = statement.executeQuery()) {
                // No matching row raises an error naming the schema and object; when several rows
                // match, such as functions sharing one name, the first row returned is used.
                if (!rs.next()) {
                    throw new SQLException(NLS.bind(ETMessages.SourceParser_4, object.getSchema(), object.getName()));
                }
                return rs.getString(1);
            }
        } finally {
            pool.checkinConnection(connection);
        }
    }

    /**
     * Doubles embedded double quotes so the name stays one quoted identifier.
     */
    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
