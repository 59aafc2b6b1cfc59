package com.lanronia.sqltuner.core.outlines.manager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.outlines.OutlinesUtil;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IMessager;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;

/**
 * Lists, drops, enables and disables the Oracle stored outlines (USER_OUTLINES) of a tuning case,
 * on the tuning job's connection. Errors go to the messager, or without one are logged.
 */
@SuppressWarnings("nls")
public class ETOutlineDatabaseManager {

    private static final Log log = ETLogFactory.getLog(null, ETOutlineDatabaseManager.class);

    private final ETTuningJobManager manager;
    private final IMessager messager;
    private final ETTuningCase tuningCase;

    public ETOutlineDatabaseManager(ETTuningJobManager manager, IMessager messager, ETTuningCase tuningCase) {
        this.manager = manager;
        this.messager = messager;
        this.tuningCase = tuningCase;
    }

    /**
     * The outlines whose statement is the given one (blanks and case ignored), with their hints
     * joined by ";".
     */
    public List<ETOutline> getOutlinesForStatement(String statement, IProgressMonitor monitor) {
        List<ETOutline> outlines = new ArrayList<ETOutline>();
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        try {
            // SQL_TEXT is a LONG, which Oracle cannot compare in SQL: the match is done here.
            try (PreparedStatement ps = connection.prepareStatement("SELECT NAME, CATEGORY, ENABLED, SQL_TEXT FROM USER_OUTLINES ORDER BY NAME");
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next() && (monitor == null || !monitor.isCanceled())) {
                    String name = rs.getString(1);
                    String category = rs.getString(2);
                    String enabled = rs.getString(3);
                    if (statement != null && normalize(statement).equalsIgnoreCase(normalize(rs.getString(4)))) {
                        ETOutline outline = ETTuningFactory.eINSTANCE.createETOutline();
                        outline.setName(name);
                        outline.setCategory(category);
                        outline.setEnabled("ENABLED".equals(enabled));
                        outlines.add(outline);
                    }
                }
            }
            try (PreparedStatement ps = connection.prepareStatement("SELECT HINT FROM USER_OUTLINE_HINTS WHERE NAME = ? ORDER BY STAGE, NODE, JOIN_POS")) {
                for (ETOutline outline : outlines) {
                    ps.setString(1, outline.getName());
                    StringBuilder hints = new StringBuilder();
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            hints.append(hints.length() > 0 ? ";" : "").append(rs.getString(1));
                        }
                    }
                    outline.setHints(hints.toString());
                }
            }
        } catch (SQLException e) {
            report(e);
        } finally {
            pool.checkinConnection(connection);
        }
        return outlines;
    }

    public void dropOutline(ETOutline outline) {
        execute("DROP OUTLINE " + OutlinesUtil.delimit(outline.getName()));
    }

    /** Enables or disables the outline as its enabled flag says. */
    public void updateUseOutline(ETOutline outline) {
        execute("ALTER OUTLINE " + OutlinesUtil.delimit(outline.getName()) + (outline.isEnabled() ? " ENABLE" : " DISABLE"));
    }

    /** DDL takes no parameters; the name is the one Oracle stores, quoted when needed. */
    private void execute(String ddl) {
        IConnectionPool pool = manager.getConnectionPool();
        Connection connection = pool.checkoutConnection();
        try (Statement statement = connection.createStatement()) {
            statement.execute(ddl);
        } catch (SQLException e) {
            report(e);
        } finally {
            pool.checkinConnection(connection);
        }
    }

    private static String normalize(String text) {
        String result = text == null ? "" : text.trim().replaceAll("\\s+", " ");
        return result.endsWith(";") ? result.substring(0, result.length() - 1).trim() : result;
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
