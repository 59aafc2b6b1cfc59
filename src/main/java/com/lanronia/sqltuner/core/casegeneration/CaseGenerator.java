package com.lanronia.sqltuner.core.casegeneration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintCategory;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.casegeneration.setups.EnumSetupType;
import com.lanronia.sqltuner.core.execution.CaseStatements;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Generates the hinted and set-up cases of a statement, and reads a case's cost from the server's plan.
 */
public final class CaseGenerator
{
    private static final Pattern TOTAL_COST = Pattern.compile("\"Total Cost\"\\s*:\\s*([0-9.eE+-]+)");

    private CaseGenerator()
    {
    }

    /**
     * Adds to the case one child case per enabled hint and per enabled setup of the job's server type (see
     * {@link CaseGenerationOptions}), and gives the case and its new children their plan cost. A child whose
     * cost equals its parent's counts as having the same plan.
     */
    public static void generate(ETTuningJobManager manager, ETTuningCase rootCase)
    {
        if (rootCase.getStatement() == null)
        {
            return;
        }
        EnumServerType serverType = manager.getTuningJob().getServerType();
        CaseGenerationOptions options = CaseGenerationOptions.getInstance();
        List<EnumHintCategory> list = EnumHintCategory.getCategoriesByServer(serverType);
        EnumHintCategory[] categories = list.toArray(new EnumHintCategory[list.size()]);

        List<ETTuningCase> children = new ArrayList<ETTuningCase>();
        for (EnumHintType hint : EnumHintType.getHintsByCategories(categories))
        {
            if (options.isEnabled(hint))
            {
                String parameter = options.getParameter(hint);
                ETTuningCase child = createChild(rootCase, hint.getHint(parameter));
                child.setStatement(hint.applyTo(rootCase.getStatement(), parameter));
                child.setHintType(hint);
                children.add(child);
            }
        }
        for (EnumSetupType setup : EnumSetupType.getSetupsByCategories(categories))
        {
            if (options.isEnabled(setup))
            {
                ETTuningCase child = createChild(rootCase, setup.name());
                child.getSetupStatements().addAll(setup.getSetupStatements());
                child.getCleanupStatements().addAll(0, setup.getCleanupStatements());
                children.add(child);
            }
        }

        if (rootCase.getCost() == null)
        {
            updateCost(manager, rootCase);
        }
        for (ETTuningCase child : children)
        {
            updateCost(manager, child);
            rootCase.getChildrenCases().add(child);
        }
    }

    private static ETTuningCase createChild(ETTuningCase parent, String name)
    {
        ETTuningCase child = ETTuningFactory.eINSTANCE.createETTuningCase();
        child.setType(ETTuningCaseType.SIMPLE);
        child.setName(name);
        child.setStatement(parent.getStatement());
        child.setCatalog(parent.getCatalog());
        child.setSchema(parent.getSchema());
        child.setSource(parent.getSource());
        child.setSelected(true);
        child.setExecutionState(ETEnumCaseExecution.READY_TO_EXECUTE);
        child.getBindVariables().addAll(EcoreUtil.copyAll(parent.getBindVariables()));
        child.getSetupStatements().addAll(parent.getSetupStatements());
        child.getCleanupStatements().addAll(parent.getCleanupStatements());
        return child;
    }

    /**
     * Sets the case's cost from the server's plan. Only PostgreSQL can be asked here ({@code EXPLAIN (FORMAT
     * JSON)}, the top node's total cost); for the other servers, and when the statement cannot be explained,
     * the cost stays unset. A statement that the server refuses to explain gets a CACHE_FAIL marker with the
     * server's message.
     */
    public static void updateCost(ETTuningJobManager manager, ETTuningCase tuningCase)
    {
        if (manager.getTuningJob().getServerType() != EnumServerType.POSTGRESQL || tuningCase.getStatement() == null)
        {
            return;
        }
        tuningCase.getMarkers().removeAll(TuningCaseUtils.getCaseMarkers(tuningCase, ETEnumMarkerType.CACHE_FAIL));
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        try
        {
            CaseStatements.run(connection, tuningCase.getSetupStatements());
            try
            {
                PreparedStatement statement = CaseStatements.prepare(connection,
                        "EXPLAIN (FORMAT JSON) " + tuningCase.getStatement(), tuningCase); //$NON-NLS-1$
                try
                {
                    ResultSet rs = statement.executeQuery();
                    if (rs.next())
                    {
                        Matcher m = TOTAL_COST.matcher(rs.getString(1));
                        if (m.find())
                        {
                            tuningCase.setCost(Float.valueOf(m.group(1)));
                        }
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                CaseStatements.run(connection, tuningCase.getCleanupStatements());
            }
        }
        catch (SQLException e)
        {
            // The statement cannot be explained (it is not valid on this server): no cost, and why.
            rollbackQuietly(connection);
            TuningCaseUtils.addMarker(tuningCase, ETEnumMarkerType.CACHE_FAIL, e.getMessage());
        }
        finally
        {
            pool.checkinConnection(connection);
        }
    }

    private static void rollbackQuietly(Connection connection)
    {
        try
        {
            if (!connection.getAutoCommit())
            {
                connection.rollback();
            }
        }
        catch (SQLException e)
        {
            // nothing more to undo
        }
    }
}
