package com.lanronia.sqltuner.core.planguides;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.planguides.scripts.PlanGuidesScriptBuilder;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IMessager;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

/**
 * Reads and changes the plan guides (sys.plan_guides, SQL Server 2005+) of the catalog of a tuning
 * case, on the tuning job's connection. The listeners are shared by every manager, so a change made
 * through one (e.g. by the wizard) refreshes the tabs registered on another. Errors go to the
 * messager, or without one are logged.
 */
@SuppressWarnings("nls")
public class PlanGuidesManager {

    private static final Log log = ETLogFactory.getLog(null, PlanGuidesManager.class);

    private static final List<IPlanGuidesListener> LISTENERS = new CopyOnWriteArrayList<IPlanGuidesListener>();

    /** SQL Server 2008, the first with sys.fn_validate_plan_guide. */
    private static final ServerVersion V10_0 = new ServerVersion("10.0");

    private static final String PLAN_GUIDES_QUERY = "SELECT pg.name, pg.is_disabled, pg.query_text, pg.scope_type_desc,"
            + " OBJECT_SCHEMA_NAME(pg.scope_object_id) AS module_schema, OBJECT_NAME(pg.scope_object_id) AS module_name,"
            + " pg.scope_batch, pg.parameters, pg.hints{0} FROM sys.plan_guides pg ORDER BY pg.name";

    private static final String VALIDATION_COLUMN = ", (SELECT TOP 1 v.message FROM sys.fn_validate_plan_guide(pg.plan_guide_id) v) AS validation_msg";

    private final ETTuningJobManager manager;
    private final IMessager messager;
    private ETTuningCase tuningCase;

    public PlanGuidesManager(ETTuningJobManager manager, ETTuningCase tuningCase, IMessager messager) {
        this.manager = manager;
        this.tuningCase = tuningCase;
        this.messager = messager;
    }

    public void setTuningCase(ETTuningCase tuningCase) {
        this.tuningCase = tuningCase;
    }

    public void addPlanGuideListener(IPlanGuidesListener listener) {
        LISTENERS.add(listener);
    }

    public void removePlanGuideListener(IPlanGuidesListener listener) {
        LISTENERS.remove(listener);
    }

    /** Tells every registered listener that the plan guides changed. */
    public void updateListeners() {
        for (IPlanGuidesListener listener : LISTENERS) {
            listener.update();
        }
    }

    /**
     * The plan guides whose statement is the given one (blanks and case ignored, :name binds as
     * @name), or the statement's parameterized template for TEMPLATE guides. Errors go to the
     * messager (without one they are logged); the list is then empty.
     */
    public List<ETPlanGuide> getPlanGuidesForStatement(String statement, IProgressMonitor monitor) {
        List<ETPlanGuide> planGuides = new ArrayList<ETPlanGuide>();
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        String previousCatalog = null;
        try {
            previousCatalog = useCatalog(connection);
            String template = null;
            try {
                template = queryTemplate(connection, tuningCase == null ? statement
                        : PlanGuidesUtil.replaceBindVariablesInStatement(statement, tuningCase.getBindVariables()))[0];
            } catch (SQLException e) {
                // not parameterizable: no TEMPLATE guide can match
            }
            // a guide declares the tuner's :name binds as @name parameters
            String parameterized = TuningCaseUtils.BIND_VARIABLE.matcher(statement).replaceAll("@$1");
            boolean validate = manager.getDatasource().getServerVersionNumber().compareTo(V10_0) >= 0;
            String sql = PLAN_GUIDES_QUERY.replace("{0}", validate ? VALIDATION_COLUMN : "");
            try (PreparedStatement ps = connection.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                while (rs.next() && (monitor == null || !monitor.isCanceled())) {
                    EnumPlanGuideType type = EnumPlanGuideType.valueOf(rs.getString("scope_type_desc").trim());
                    String queryText = rs.getString("query_text");
                    if (!sameText(queryText, type == EnumPlanGuideType.TEMPLATE ? template : parameterized)) {
                        continue;
                    }
                    ETPlanGuide planGuide = ETTuningFactory.eINSTANCE.createETPlanGuide();
                    planGuide.setName(rs.getString("name"));
                    planGuide.setDisabled(rs.getBoolean("is_disabled"));
                    planGuide.setSqlStatement(queryText);
                    planGuide.setType(type);
                    if (type == EnumPlanGuideType.OBJECT) {
                        planGuide.setModuleOrBatch(PlanGuidesUtil.getPlanGuideObjectName(rs.getString("module_schema"),
                                rs.getString("module_name")));
                    } else {
                        planGuide.setModuleOrBatch(rs.getString("scope_batch"));
                    }
                    planGuide.setParams(rs.getString("parameters"));
                    planGuide.setHints(rs.getString("hints"));
                    if (validate) {
                        planGuide.setValidationMsg(rs.getString("validation_msg"));
                    }
                    planGuides.add(planGuide);
                }
            }
        } catch (SQLException e) {
            report(e);
        } finally {
            release(pool, connection, previousCatalog);
        }
        return planGuides;
    }

    /** The names of all plan guides of the catalog. */
    public List<String> getPlanGuideNames() {
        List<String> names = new ArrayList<String>();
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        String previousCatalog = null;
        try {
            previousCatalog = useCatalog(connection);
            try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM sys.plan_guides");
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            report(e);
        } finally {
            release(pool, connection, previousCatalog);
        }
        return names;
    }

    public void dropPlanGuide(ETPlanGuide planGuide) {
        control(PlanGuidesScriptBuilder.DROP, planGuide.getName());
    }

    /** Disables the guide when it is marked disabled, enables it otherwise. */
    public void enableDisablePlanGuide(ETPlanGuide planGuide) {
        control(planGuide.isDisabled() ? PlanGuidesScriptBuilder.DISABLE : PlanGuidesScriptBuilder.ENABLE, planGuide.getName());
    }

    /**
     * sp_get_query_template of the statement.
     *
     * @return the parameterized form of the statement and its parameter declarations
     */
    public String[] getQueryTemplate(String statement) throws SQLException {
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        String previousCatalog = null;
        try {
            previousCatalog = useCatalog(connection);
            return queryTemplate(connection, statement);
        } finally {
            release(pool, connection, previousCatalog);
        }
    }

    private static String[] queryTemplate(Connection connection, String statement) throws SQLException {
        try (CallableStatement cs = connection.prepareCall("{call sp_get_query_template(?, ?, ?)}")) {
            cs.setString(1, statement);
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.execute();
            return new String[] { cs.getString(2), cs.getString(3) };
        }
    }

    private void control(String operation, String name) {
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        String previousCatalog = null;
        try {
            previousCatalog = useCatalog(connection);
            try (CallableStatement cs = connection.prepareCall("{call sp_control_plan_guide(?, ?)}")) {
                cs.setString(1, operation);
                cs.setString(2, name);
                cs.execute();
            }
        } catch (SQLException e) {
            report(e);
        } finally {
            release(pool, connection, previousCatalog);
        }
    }

    /** Switches the connection to the case's catalog; returns the catalog to restore. */
    private String useCatalog(Connection connection) throws SQLException {
        String previous = connection.getCatalog();
        String catalog = tuningCase != null ? manager.getCatalog(tuningCase) : manager.getCatalog();
        if (catalog != null && !catalog.equals(previous)) {
            connection.setCatalog(catalog);
        }
        return previous;
    }

    private static void release(IConnectionPool pool, Connection connection, String previousCatalog) {
        try {
            if (previousCatalog != null && !previousCatalog.equals(connection.getCatalog())) {
                connection.setCatalog(previousCatalog);
            }
        } catch (SQLException e) {
            // the next user of the connection sets its own context
        }
        pool.checkinConnection(connection);
    }

    private static boolean sameText(String a, String b) {
        return a != null && b != null && normalize(a).equalsIgnoreCase(normalize(b));
    }

    private static String normalize(String text) {
        return text.trim().replaceAll("\\s+", " ");
    }

    /** Shows the error on the editor, on the UI thread since jobs call this too; without a messager it is logged. */
    private void report(SQLException e) {
        if (messager != null) {
            Display.getDefault().asyncExec(() -> messager.addMessage(tuningCase, IMessageProvider.ERROR,
                    MessageCategoryEnum.TUNING_JOB, e.getMessage()));
        } else {
            log.error(e.getMessage(), e);
        }
    }
}
