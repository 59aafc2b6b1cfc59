/*
 * Checks the scripts that the table and column statistics tabs build from the rows a user checks,
 * on Oracle and on SQL Server. Each test gets an analysis page through analysisPageOn, which also
 * creates the shell that holds the tab contents. It then creates a tab, fills it with model
 * elements built from key/value pairs, and ticks cells. Finally it reads the private
 * getExecutionScript by reflection. In the column tab, judging by the expected scripts, a tick in
 * column 0 asks for a gather or update and a tick in column 1 asks for a delete or drop, each
 * emitted in row order as one line ending in a newline.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatistics;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableColumnInfo;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.BaseAnalysisTab;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ColumnStatisticsTab;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.TableStatisticsTab;

/** The gather and drop statistics scripts the statistics tabs build for the rows the user checks. */
public class StatisticsTabsTest {

    /**
     * Created in analysisPageOn, so a test must call that before any createContents; disposed in
     * cleanUp.
     */
    private Shell shell;

    @AfterEach
    public void cleanUp() throws Exception {
        if (shell != null) {
            shell.dispose();
        }
        // Both ids are removed because either test may have added its own.
        LicensedEditor.closeAll();
        OtherServerDatasource.remove("ora");
        OtherServerDatasource.remove("mss");
    }

    @Test
    public void oracleGathersTheCheckedTableAndColumn() throws Exception {
        ETTuningJobEditorAnalysisPage page = analysisPageOn("ora", EnumServerType.ORACLE, "10.2.0.4");
        TableStatisticsTab tables = new TableStatisticsTab(page);
        tables.createContents(shell);
        TableStatisticsElement emp = ETTuningFactory.eINSTANCE.createTableStatisticsElement();
        emp.getStatisticMap().put(EnumStatistics.OWNER, "HR");
        emp.getStatisticMap().put(EnumStatistics.TABLE_NAME, "EMP");
        emp.setCanAccessStatistics(true);
        // The Oracle table row names its owner and table, so the script can qualify it as HR.EMP.
        tables.setTabelsStatistics(null, Arrays.asList(emp));
        LicensedEditor.settle();
        // The table tab is ticked with setChecked alone, with no selection event. The expected
        // script is then a MONITORING line followed by a GATHER_TABLE_STATS call for the same
        // table.
        grid(tables).getItem(0).setChecked(true);
        assertEquals("ALTER TABLE HR.EMP MONITORING;\nBEGIN DBMS_STATS.GATHER_TABLE_STATS('HR','EMP'); END;\n",
                script(tables));

        ColumnStatisticsTab columns = new ColumnStatisticsTab(page);
        columns.createContents(shell);
        columns.setTableColumnInfo(null, Arrays.asList(column(EnumTableColumnInfo.OWNER, "HR",
                EnumTableColumnInfo.TABLE_NAME, "EMP", EnumTableColumnInfo.COLUMN_NAME, "DEPTNO"),
                column(EnumTableColumnInfo.OWNER, "HR", EnumTableColumnInfo.TABLE_NAME, "EMP",
                        EnumTableColumnInfo.COLUMN_NAME, "JOB", EnumTableColumnInfo.NUM_DISTINCT, "9")));
        // Row 0 (DEPTNO) ticked in column 0 gives the gather with method_opt FOR COLUMNS DEPTNO;
        // row 1 (JOB) ticked in column 1 gives DELETE_COLUMN_STATS for JOB.
        tick(grid(columns), 0, 0);
        tick(grid(columns), 1, 1);
        assertEquals("BEGIN DBMS_STATS.GATHER_TABLE_STATS(ownname => 'HR', tabname => 'EMP', method_opt => 'FOR COLUMNS DEPTNO SIZE AUTO'); END;\n"
                + "BEGIN DBMS_STATS.DELETE_COLUMN_STATS(ownname => 'HR', tabname => 'EMP', colname => 'JOB'); END;\n",
                script(columns));
    }

    @Test
    public void sqlServerUpdatesAndDropsTheCheckedStatistics() throws Exception {
        ETTuningJobEditorAnalysisPage page = analysisPageOn("mss", EnumServerType.SQLSERVER, "10.0");
        // The catalog set here becomes the leading "USE Sales;" line of the SQL Server script.
        page.getTuningJobManager().getDatasource().setCatalog("Sales");
        ColumnStatisticsTab columns = new ColumnStatisticsTab(page);
        columns.createContents(shell);
        // SQL Server rows are keyed by SCHEMA and NAME, where the Oracle rows use OWNER and
        // COLUMN_NAME.
        columns.setTableColumnInfo(null, Arrays.asList(column(EnumTableColumnInfo.SCHEMA, "dbo",
                EnumTableColumnInfo.TABLE_NAME, "Orders", EnumTableColumnInfo.NAME, "IX_Date"),
                column(EnumTableColumnInfo.SCHEMA, "dbo", EnumTableColumnInfo.TABLE_NAME, "Orders",
                        EnumTableColumnInfo.NAME, "_WA_Sys_1")));
        tick(grid(columns), 0, 0);
        tick(grid(columns), 1, 1);
        assertEquals("USE Sales;\nUPDATE STATISTICS dbo.Orders(IX_Date);\nDROP STATISTICS dbo.Orders._WA_Sys_1;\n",
                script(columns));
    }

    /** The analysis page of a job moved to a datasource of that server, as shown in the editor. */
    private ETTuningJobEditorAnalysisPage analysisPageOn(String id, EnumServerType type, String version)
            throws Exception {
        // The editor opens on LicensedEditor.DATASOURCE and shows the analysis page before the job
        // is moved to the new id, so the page is already built when the datasource changes.
        OtherServerDatasource.add(id, type, version);
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        editor.setActivePage(ETTuningJobEditorAnalysisPage.PAGE_ID);
        LicensedEditor.settle();
        editor.getTuningJob().setDatasourceID(id);
        // A FillLayout shell gives the tab contents a parent outside the editor.
        shell = new Shell();
        shell.setLayout(new FillLayout());
        return (ETTuningJobEditorAnalysisPage) editor.findPage(ETTuningJobEditorAnalysisPage.PAGE_ID);
    }

    /**
     * Reads the arguments as key, value pairs: an odd count fails at i + 1 with
     * ArrayIndexOutOfBoundsException, and a key that is not an EnumTableColumnInfo fails the cast.
     */
    private static TableColumnInfoElement column(Object... keysAndValues) {
        TableColumnInfoElement column = ETTuningFactory.eINSTANCE.createTableColumnInfoElement();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            column.getInfoMap().put((EnumTableColumnInfo) keysAndValues[i], keysAndValues[i + 1]);
        }
        return column;
    }

    /** Ticks the check box of the row in that column, as a click does. */
    private static void tick(Grid grid, int row, int column) {
        // Only root items are indexed; a row past the end throws ArrayIndexOutOfBoundsException.
        GridItem item = grid.getRootItems()[row];
        item.setChecked(column, true);
        // Setting the check state in code sends no event, so a Selection event with the item and
        // detail CHECK is sent by hand for the tab's listener to see, as it would after a click.
        Event click = new Event();
        click.item = item;
        click.detail = SWT.CHECK;
        grid.notifyListeners(SWT.Selection, click);
    }

    private static Grid grid(BaseAnalysisTab tab) throws Exception {
        return (Grid) tab.getViewer().getControl();
    }

    private static String script(BaseAnalysisTab tab) throws Exception {
        // getExecutionScript is declared on BaseAnalysisTab and not public, so it is looked up
        // there and invoked by reflection.
        Method method = BaseAnalysisTab.class.getDeclaredMethod("getExecutionScript");
        method.setAccessible(true);
        return (String) method.invoke(tab);
    }
}
