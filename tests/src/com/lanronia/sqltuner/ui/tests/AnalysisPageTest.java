/*
 * Checks the analysis page's index tab against a live PostgreSQL datasource. The test creates two
 * tables, where ap_order has no index on customer_id, adds a join query as a case and expects two
 * index rows: the customer primary key, marked used, and a suggested index on customer_id, checked
 * by default. It then checks all rows through the tab's context menu and runs the tab's private
 * apply method, which opens a modal wizard. A runnable posted beforehand reads the wizard's
 * script, turns on execution and finishes the wizard. Finally the tab must drop to one row and the
 * index must exist in the database.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.diagram.emf.Index;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.IndexElementComparator.AnalysisResolution;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.IndexAnalysisTab;
import com.lanronia.sqltuner.ui.wizards.ScriptPreviewWizardPage;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * The analysis page's index tab for a PostgreSQL case joining two tables on an unindexed column, and the
 * apply wizard that creates the suggested index.
 */
public class AnalysisPageTest {

    /**
     * A JDBC connection of the test's own, separate from the editor's, used for the DDL and for
     * reading index metadata; dropTables closes it.
     */
    private Connection connection;

    @BeforeEach
    public void createTables() throws Exception {
        connection = ((ServerIdentifier) ETConfigurationManager.getDatasourcebyID(LicensedEditor.DATASOURCE).getData()).openConnection();
        try (Statement st = connection.createStatement()) {
            // Dropping first lets the CREATEs succeed even when an earlier run left the tables
            // behind.
            st.execute("DROP TABLE IF EXISTS ap_order, ap_customer");
            st.execute("CREATE TABLE ap_customer (id INT PRIMARY KEY, name VARCHAR(40))");
            st.execute("CREATE TABLE ap_order (order_no INT, customer_id INT, amount INT)");
        }
    }

    @AfterEach
    public void dropTables() throws Exception {
        // Editors are closed and the provider's connection is released before the tables are
        // dropped through the test's own connection.
        LicensedEditor.closeAll();
        disconnect();
        try (Statement st = connection.createStatement()) {
            st.execute("DROP TABLE IF EXISTS ap_order, ap_customer");
        }
        connection.close();
    }

    @Test
    public void indexTabShowsTheUsedKeyAndSuggestsAnIndexOnTheJoinColumnWhichTheWizardCreates() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobManager manager = editor.getTuningJobManager();
        // connected already, so the page does not ask to connect
        ((IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(LicensedEditor.DATASOURCE)).connect();
        manager.createAndAddSimpleNewSource("join", //$NON-NLS-1$
                "SELECT o.amount FROM ap_customer c JOIN ap_order o ON o.customer_id = c.id WHERE c.id = 1"); //$NON-NLS-1$
        // Waits up to 30000 ms until the case exists and no background task is still running, so
        // the analysis page sees a finished case.
        LicensedEditor.waitFor(() -> !manager.getRootCases().isEmpty() && !manager.hasTasksInProcess(), 30000);
        editor.setActivePage(ETTuningJobEditorAnalysisPage.PAGE_ID);
        ETTuningJobEditorAnalysisPage page = (ETTuningJobEditorAnalysisPage) editor.findPage(ETTuningJobEditorAnalysisPage.PAGE_ID);
        IndexAnalysisTab tab = (IndexAnalysisTab) get(page, "indexAnalysisTab"); //$NON-NLS-1$
        // rows reads the viewer input on each poll; the wait ends once both index rows are
        // present.
        LicensedEditor.waitFor(() -> rows(tab).size() == 2, 30000);

        Index used = rows(tab).get(0);
        Index suggested = rows(tab).get(1);
        // The tab's row order is not relied on: if the first row is the suggestion, the two are
        // swapped so that used holds the other row.
        if (AnalysisResolution.get(used) == AnalysisResolution.SUGGEST) {
            suggested = used;
            used = rows(tab).get(1);
        }
        assertEquals("ap_customer_pkey", used.getName()); //$NON-NLS-1$
        assertTrue(used.isUsed());
        assertEquals(AnalysisResolution.SUGGEST, AnalysisResolution.get(suggested));
        assertEquals("customer_id", suggested.getColumns().get(0).getName()); //$NON-NLS-1$
        LicensedEditor.settle();
        // NONE means the form shows no warning or error; the form's message text serves as the
        // failure detail.
        assertEquals(IMessageProvider.NONE, page.getManagedForm().getForm().getMessageType(), page.getManagedForm().getForm().getMessage());
        // a suggested index comes checked
        for (GridItem item : ((Grid) tab.getViewer().getControl()).getItems()) {
            // Column 1 is the check column: a row must be checked exactly when it is the suggested
            // index, and the index name labels any failure.
            assertEquals(item.getData() == suggested, item.getChecked(1), ((Index) item.getData()).getName());
        }

        // Check all (context menu), then the apply wizard, which opens modal: read its script and finish it
        // (Execute) from a posted runnable.
        ((MenuItem) ((Map<?, ?>) get(tab, "itemMap")).get(4)).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
        // A one-element array, so that the posted lambda can hand the script back to the test.
        String[] script = new String[1];
        // apply blocks while the modal wizard runs its own event loop, so this runnable is posted
        // before the call and runs inside that loop once the wizard is open.
        Display.getCurrent().asyncExec(() -> {
            WizardDialog dialog = null;
            // JFace stores each window as its shell's data, which finds the wizard among the open
            // shells; if more than one matches, the last one wins.
            for (Shell shell : Display.getCurrent().getShells()) {
                if (shell.getData() instanceof WizardDialog) {
                    dialog = (WizardDialog) shell.getData();
                }
            }
            try {
                script[0] = ((IDocument) get(dialog.getCurrentPage(), "document")).get(); //$NON-NLS-1$
            } catch (Exception e) {
                // Keeps the exception text as the script, so that the assertion below shows what
                // went wrong.
                script[0] = e.toString();
            }
            ((ScriptPreviewWizardPage) dialog.getCurrentPage()).setExecute(true);
            // Runs the same finish path as the Finish button, with execution on, so the script is
            // run against the database.
            invokeFinish(dialog);
        });
        Method apply = tab.getClass().getDeclaredMethod("apply"); //$NON-NLS-1$
        apply.setAccessible(true);
        apply.invoke(tab);
        // The wizard's script must create exactly the suggested index, named after the table and
        // column, on ap_order in the public schema.
        assertEquals("CREATE INDEX ap_order_customer_id_idx ON public.ap_order (customer_id);", script[0].trim()); //$NON-NLS-1$

        // Once the index exists the suggestion goes away and only one row remains.
        LicensedEditor.waitFor(() -> rows(tab).size() == 1, 30000);
        // ap_order has no primary key, so the first index row must be the one the wizard created.
        try (ResultSet rs = connection.getMetaData().getIndexInfo(null, "public", "ap_order", false, false)) { //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(rs.next());
            assertEquals("ap_order_customer_id_idx", rs.getString("INDEX_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Closes the connection the test opened, so that later tests find the datasource as at start. */
    static void disconnect() throws Exception {
        // Reaches the provider's private connection field, closes that connection and clears the
        // field, so that the next test finds the datasource disconnected.
        Object provider = ETConfigurationManager.getContentProviderforDatasource(LicensedEditor.DATASOURCE);
        // getDeclaredField looks only in the provider's own class, unlike get below, which also
        // searches superclasses.
        Field field = provider.getClass().getDeclaredField("connection"); //$NON-NLS-1$
        field.setAccessible(true);
        ((Connection) field.get(provider)).close();
        field.set(provider, null);
    }

    /**
     * Any input that is not an array, such as null before the analysis has run, gives an empty
     * list, so the waits above just keep polling.
     */
    private static List<Index> rows(IndexAnalysisTab tab) {
        List<Index> rows = new ArrayList<Index>();
        Object input = tab.getViewer().getInput();
        if (input instanceof Object[]) {
            for (Object row : (Object[]) input) {
                rows.add((Index) row);
            }
        }
        return rows;
    }

    /**
     * finishPressed is protected in WizardDialog. If reflection fails, the dialog is closed
     * instead, so that the blocked apply call returns rather than hanging the test.
     */
    private static void invokeFinish(WizardDialog dialog) {
        try {
            Method finish = WizardDialog.class.getDeclaredMethod("finishPressed"); //$NON-NLS-1$
            finish.setAccessible(true);
            finish.invoke(dialog);
        } catch (Exception e) {
            dialog.close();
        }
    }

    /**
     * Walks from the object's class up through its superclasses and returns the first declared
     * field of that name; NoSuchFieldException only when no class declares it.
     */
    private static Object get(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
