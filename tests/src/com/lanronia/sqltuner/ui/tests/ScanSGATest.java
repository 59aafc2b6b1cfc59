/*
 * Drives the SGA scan path in two stages and checks the tuning job it yields. The first test
 * builds the scan wizard the way the action would and hands it to the action through a private
 * field. It then fills the second page from two rows built here, ticks one row, and presses Finish
 * through the dialog's protected handler. It waits for the job to hold one root case, which must
 * carry that row's text and schema. The second test skips the wizard: it builds an SGA source with
 * two bind variables from the capture helper and checks that they reach the case by position.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETOracleSGASourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.core.sga.StatisticsQueryInfo;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ScanSGAAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard.ActiveSQLFilterWizard;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.RetrieveSGAData;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;

/**
 * The statements ticked in the SGA scan become SGA sources of the job, one root case each, with their schema;
 * the bind values captured for a statement reach its case.
 */
public class ScanSGATest {

    /**
     * Kept so cleanUp can close the wizard when a test fails before Finish; the first test sets it
     * back to null after Finish so cleanUp leaves it alone.
     */
    private WizardDialog dialog;

    @AfterEach
    public void cleanUp() throws Exception {
        if (dialog != null) {
            dialog.close();
        }
        // Both tests open an editor on the "ora" datasource, so each test ends by closing editors
        // and removing it, and the next test starts without them.
        LicensedEditor.closeAll();
        OtherServerDatasource.remove("ora");
    }

    @Test
    public void tickedScanRowsBecomeSources() throws Exception {
        ETTuningJobEditor editor = OtherServerDatasource.openEditor("ora", EnumServerType.ORACLE, "10.2.0.4");
        ETTuningJobManager manager = editor.getTuningJobManager();

        // What ScanSGAAction.openWizard does once the SGA rights check passed.
        ScanSGAAction action = new ScanSGAAction(editor);
        ActiveSQLFilterWizard wizard = new ActiveSQLFilterWizard(manager.getDatasource());
        wizard.addWizardFinishedListener(action);
        // Reflection sets the private field because the test builds the wizard itself rather than
        // going through openWizard.
        Field field = ScanSGAAction.class.getDeclaredField("activeSQLFilterWizard");
        field.setAccessible(true);
        field.set(action, wizard);
        dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.addPageChangingListener(wizard);
        // With blocking on, open would not return until the dialog closed, and the test could not
        // go on driving it from the UI thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        wizard.init();

        // The rows the statistics query gives (no Oracle here), shown on the second page; the first is ticked.
        Set<SGAStatistics> rows = new LinkedHashSet<SGAStatistics>();
        // Kept in a variable so the tick loop can pick this row out by identity.
        SGAStatistics emp = row("SELECT ENAME FROM EMP WHERE DEPTNO = :1", "HR", "7h35uxf5uhmm1");
        rows.add(emp);
        rows.add(row("SELECT * FROM DEPT", "SCOTT", "a8d1c9s0b2n3m"));
        wizard.getActiveSQLTabModel().setSgaStatistics(rows);
        StatisticsQueryInfo info = wizard.getActiveSQLTabModel().getStatisticsQueryInfo();
        info.setOrderingMetric(EnumMetrics.CPU_TIME);
        Object page2 = wizard.getPage("page2");
        // populateSGAStatistics is private, so it is reached by reflection to fill the page's grid
        // from the model set above.
        Method populate = page2.getClass().getDeclaredMethod("populateSGAStatistics");
        populate.setAccessible(true);
        populate.invoke(page2);
        // Every item is set, not just the wanted one: column 0 is checked only when the item's
        // data is the emp object itself (==), so the DEPT row ends up unchecked.
        for (GridItem item : grid(wizard.getPage("page2").getControl()).getItems()) {
            item.setChecked(0, item.getData() == emp);
        }
        // buttonPressed is protected in Dialog; calling it with FINISH_ID takes the same route as
        // a click on Finish.
        Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
        pressed.setAccessible(true);
        pressed.invoke(dialog, IDialogConstants.FINISH_ID);
        dialog = null;

        // Waits, with 10000 as the limit, until exactly one root case exists and no job tasks run,
        // so the ticked row yields one case and the unticked one yields none.
        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 1 && !manager.hasTasksInProcess(), 10000);
        ETTuningCase root = manager.getRootCases().get(0);
        assertEquals("SELECT ENAME FROM EMP WHERE DEPTNO = :1", root.getStatement());
        ETCaseSource source = root.getSource();
        assertEquals("HR", source.getSchema());
        // The source type must be the Oracle SGA kind, and its statement's SQL must be the ticked
        // row's text.
        assertEquals("SELECT ENAME FROM EMP WHERE DEPTNO = :1",
                ((ETOracleSGASourceType) source.getSourceType()).getStatement().getStatement().getSQL());
    }

    @Test
    public void capturedBindValuesReachTheCaseByPosition() throws Exception {
        ETTuningJobEditor editor = OtherServerDatasource.openEditor("ora", EnumServerType.ORACLE, "10.2.0.4");
        ETTuningJobManager manager = editor.getTuningJobManager();
        // What wizardFinished makes of a scanned statement and its V$SQL_BIND_CAPTURE rows (no Oracle here).
        ETOracleSGASourceType type = ETTuningFactory.eINSTANCE.createETOracleSGASourceType();
        // The row helper is used here only for its parsed statement; its schema and id play no
        // part.
        type.setStatement(row("SELECT ID FROM ORDERS WHERE ID = :B1 AND STATUS = :B2", "HR", "5ks1a9x0c2v4b").getSql());
        ETCaseSource source = manager.createNewSource(type);
        RetrieveSGAData capture = new RetrieveSGAData(manager.getDatasource());
        // createBindVariable is private; it takes a type name, a 1-based position and a captured
        // value.
        Method create = RetrieveSGAData.class.getDeclaredMethod("createBindVariable", String.class, int.class, String.class);
        create.setAccessible(true);
        source.getGlobalBindVariables().add((ETBindVariable) create.invoke(capture, "NUMBER", 1, "4711"));
        source.getGlobalBindVariables().add((ETBindVariable) create.invoke(capture, "VARCHAR2(10)", 2, "OPEN"));
        manager.addTuningSources(List.of(source));

        LicensedEditor.waitFor(() -> manager.getRootCases().size() == 1 && !manager.hasTasksInProcess(), 10000);
        List<ETBindVariable> variables = manager.getRootCases().get(0).getBindVariables();
        // Names come from the placeholders and values are matched by position: position 1 gives
        // B1=4711 and position 2 gives B2=OPEN.
        assertEquals("B1=4711, B2=OPEN", variables.get(0).getName() + "=" + variables.get(0).getValue() + ", "
                + variables.get(1).getName() + "=" + variables.get(1).getValue());
    }

    /**
     * Parses the text with the Oracle 10 parser and keeps statement 0, so the text should hold one
     * statement; SQL_ID and CHILD_NO "0" are set as metric values.
     */
    private static SGAStatistics row(String sql, String schema, String sqlId) throws Exception {
        IFragmentManager parser = FragmentManagerFactory.createFragmentManager(EnumParserVersion.ORACLE_10);
        parser.parse(sql);
        SGAStatistics row = new SGAStatistics();
        row.setSql(parser.getStatement(0));
        row.setSchema(schema);
        row.setMetricValue(EnumMetrics.SQL_ID, sqlId);
        row.setMetricValue(EnumMetrics.CHILD_NO, "0");
        return row;
    }

    /**
     * Depth-first search below the control; returns the first Grid found, or null when there is
     * none.
     */
    private static Grid grid(Control control) {
        if (control instanceof Grid) {
            return (Grid) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Grid grid = grid(child);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
