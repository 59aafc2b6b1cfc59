/* Stand-in for the host platform's com.lanronia.talon.ui.actions.ETExplainPlanAction (not available): asks
 * the server for the execution plan of one statement (or two, side by side) over JDBC, after their setup
 * statements and before their cleanup statements, and shows the plan text in a plain dialog. */
package com.lanronia.talon.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.actions.ETExplainPlanActionParameter;
import com.lanronia.talon.core.support.ETConfigurationManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ETExplainPlanAction extends Action {

    private final ETExplainPlanActionParameter parameter;
    private final String title;

    /**
     * @param mode the host's plan display mode (the stand-in has one plain display)
     * @param title the dialog title, or null for the statement names
     */
    public ETExplainPlanAction(ETExplainPlanActionParameter parameter, int mode, String title, boolean showDialog, Object context) {
        this.parameter = parameter;
        this.title = title;
    }

    @Override
    public void run() {
        new Job("Explain plan") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                final String leftPlan = explain(parameter.getLeft());
                final String rightPlan = parameter.getRight().getStatement() == null ? null : explain(parameter.getRight());
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        new PlanDialog(Display.getDefault().getActiveShell(), leftPlan, rightPlan).open();
                    }
                });
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /** @return the plan text of the side's statement, or the error the server gave */
    private String explain(ETExplainPlanActionParameter.Side side) {
        IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(parameter.getDatasourceID());
        if (datasource == null) {
            return "No datasource " + parameter.getDatasourceID(); //$NON-NLS-1$
        }
        try (Connection connection = ((ServerIdentifier) datasource.getData()).openConnection();
                Statement statement = connection.createStatement()) {
            if (parameter.getUsers() != null && parameter.getUsers().size() == 1) {
                String user = parameter.getUsers().iterator().next();
                if (user != null && user.length() > 0) {
                    connection.setSchema(user);
                }
            }
            runAll(statement, side.getSetupStatements());
            try {
                return plan(statement, datasource.getServerType(), side.getStatement());
            } finally {
                runAll(statement, side.getCleanupStatements());
            }
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    private static void runAll(Statement statement, List<String> statements) throws SQLException {
        if (statements != null) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    private static String plan(Statement statement, EnumServerType serverType, String sql) throws SQLException {
        switch (serverType) {
        case ORACLE:
            statement.execute("EXPLAIN PLAN FOR " + sql); //$NON-NLS-1$
            return rows(statement.executeQuery("SELECT PLAN_TABLE_OUTPUT FROM TABLE(DBMS_XPLAN.DISPLAY())")); //$NON-NLS-1$
        case SQLSERVER:
        case SYBASE:
            statement.execute("SET SHOWPLAN_TEXT ON"); //$NON-NLS-1$
            try {
                return rows(statement.executeQuery(sql));
            } finally {
                statement.execute("SET SHOWPLAN_TEXT OFF"); //$NON-NLS-1$
            }
        case DB2:
            return "The explain plan needs the DB2 explain tables, which this stand-in does not read."; //$NON-NLS-1$
        default:
            return rows(statement.executeQuery("EXPLAIN " + sql)); //$NON-NLS-1$
        }
    }

    private static String rows(ResultSet resultSet) throws SQLException {
        StringBuilder text = new StringBuilder();
        try {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    text.append(i > 1 ? "\t" : "").append(resultSet.getString(i)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                text.append('\n');
            }
        } finally {
            resultSet.close();
        }
        return text.toString();
    }

    private class PlanDialog extends Dialog {
        private final String leftPlan;
        private final String rightPlan;

        PlanDialog(Shell shell, String leftPlan, String rightPlan) {
            super(shell);
            setShellStyle(getShellStyle() | SWT.RESIZE);
            this.leftPlan = leftPlan;
            this.rightPlan = rightPlan;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            String name = parameter.getLeft().getName();
            if (parameter.getRight().getName() != null) {
                name = name + " / " + parameter.getRight().getName(); //$NON-NLS-1$
            }
            shell.setText(title != null ? title : name != null ? name : "Explain plan"); //$NON-NLS-1$
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            SashForm sash = new SashForm(area, SWT.HORIZONTAL);
            sash.setLayoutData(new GridData(GridData.FILL_BOTH));
            addText(sash, leftPlan);
            if (rightPlan != null) {
                addText(sash, rightPlan);
            }
            return area;
        }

        private void addText(Composite parent, String plan) {
            Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            text.setFont(JFaceResources.getTextFont());
            text.setText(plan);
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
        }

        @Override
        protected Point getInitialSize() {
            return new Point(800, 500);
        }
    }
}
