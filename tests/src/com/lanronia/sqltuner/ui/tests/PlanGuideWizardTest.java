/*
 * Drives the plan-guide wizard in a real WizardDialog and reads the generated script from its
 * preview page. One call passes a procedure source, which gives an OBJECT guide, and one passes no
 * source, which gives a SQL guide. script builds a root case with a hash-join child, empties the
 * input page's list of existing guide names by reflection, opens the dialog without blocking and
 * jumps to the preview page. The second test schedules a job that drops two guides on the
 * PostgreSQL editor, then polls the results page's message cache until both refusals are there.
 * The dialog field is shared: script closes the previous dialog, and cleanUp closes the last one,
 * closes editors and removes the "mss" datasource.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.planguides.PlanGuidesManager;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.AbstractMessagingFormPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.wizards.planguide.PlanGuideWizard;

/**
 * The plan-guide wizard's script for a hinted case, as an OBJECT guide and as a SQL guide; a change of a guide
 * that the server refuses is shown on the editor.
 */
public class PlanGuideWizardTest {

    /**
     * Last wizard dialog opened by script, so that the next call or cleanUp can close it; null
     * until the first call.
     */
    private WizardDialog dialog;

    @AfterEach
    public void cleanUp() throws Exception {
        if (dialog != null) {
            dialog.close();
        }
        LicensedEditor.closeAll();
        // Removes the datasource registered under "mss" by objectAndSqlGuidesForAHintedCase, after
        // every test.
        OtherServerDatasource.remove("mss");
    }

    @Test
    public void objectAndSqlGuidesForAHintedCase() throws Exception {
        ETTuningJobEditor editor = OtherServerDatasource.openEditor("mss", EnumServerType.SQLSERVER, "10.0");
        // The catalog set here is the one each expected script begins with, as USE [Sales];.
        editor.getTuningJob().setCatalog("Sales");
        ETTuningJobManager manager = editor.getTuningJobManager();

        // The schema and name, dbo and GetOrder, appear joined as dbo.GetOrder in @module_or_batch
        // of the OBJECT guide.
        ObjectIdentifier procedure = GenericFactory.eINSTANCE.createObjectIdentifier();
        procedure.setSchema("dbo");
        procedure.setName("GetOrder");
        procedure.setType(EnumObjectType.PROCEDURE);
        ETDBObjectSourceType objectSource = ETTuningFactory.eINSTANCE.createETDBObjectSourceType();
        objectSource.setObjectIdentifier(procedure);
        // In the expected script, @stmt holds the root's statement without the OPTION clause, and
        // @hints holds the clause that the child adds. The guide name PG_CASE1 matches the child's
        // name Case1 in upper case with a PG_ prefix.
        assertEquals("USE [Sales];\nEXEC sp_create_plan_guide @name = N'PG_CASE1',\n"
                + "@stmt = N'SELECT * FROM Orders WHERE Id = 1',\n@type = N'OBJECT',\n"
                + "@module_or_batch = N'dbo.GetOrder',\n@params = NULL,\n@hints = N'OPTION (HASH JOIN)';",
                script(manager, objectSource, "Id = 1"));
        // With no source on the root, the guide type is SQL and @module_or_batch is NULL.
        assertEquals("USE [Sales];\nEXEC sp_create_plan_guide @name = N'PG_CASE1',\n"
                + "@stmt = N'SELECT * FROM Orders WHERE Id = 1',\n@type = N'SQL',\n"
                + "@module_or_batch = NULL,\n@params = NULL,\n@hints = N'OPTION (HASH JOIN)';",
                script(manager, null, "Id = 1"));
        // the quotes doubled inside N'...' stay whole through the formatter, in the script the wizard runs
        assertTrue(script(manager, null, "Status = 'OPEN'")
                .contains("@stmt = N'SELECT * FROM Orders WHERE Status = ''OPEN''',\n"));
    }

    @Test
    public void changesTheServerRefusesReachTheEditorAndTheNextIsSent() throws Exception {
        // PostgreSQL has no sp_control_plan_guide: it refuses each change, from the job that applies them
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) editor.getActivePageInstance();
        // Built on the results page, whose message cache is read below to see the refusals.
        PlanGuidesManager guides = new PlanGuidesManager(editor.getTuningJobManager(), null, page);
        // Both drops run in one job, so the test can see that the refusal of PG_A does not stop
        // PG_B being sent.
        Job job = Job.create("Updating plan guides", monitor -> {
            for (String name : new String[] { "PG_A", "PG_B" }) {
                ETPlanGuide guide = ETTuningFactory.eINSTANCE.createETPlanGuide();
                guide.setName(name);
                guides.dropPlanGuide(guide);
            }
        });
        job.schedule();
        // messageCache is private to AbstractMessagingFormPage, so it is read by reflection. The
        // map is fetched once and polled afterwards, so the wait relies on the page adding to this
        // same map.
        Field cache = AbstractMessagingFormPage.class.getDeclaredField("messageCache");
        cache.setAccessible(true);
        Map<?, ?> messages = (Map<?, ?>) cache.get(page);
        // The wait ends when the job has a result and the TUNING_JOB category holds two messages,
        // one for each refused guide.
        LicensedEditor.waitFor(() -> job.getResult() != null && messages.get(MessageCategoryEnum.TUNING_JOB) != null
                && ((List<?>) messages.get(MessageCategoryEnum.TUNING_JOB)).size() == 2, 10000);
        // An OK result means the refusals were reported on the page rather than failing the job.
        assertTrue(job.getResult().isOK());
    }

    /** The preview of the wizard opened on the hash-join child of a case on Orders, read from that source. */
    private String script(ETTuningJobManager manager, ETDBObjectSourceType sourceType, String where) throws Exception {
        ETTuningCase root = ETTuningFactory.eINSTANCE.createETTuningCase();
        root.setName("Original");
        root.setStatement("SELECT * FROM Orders WHERE " + where);
        // Only the OBJECT case passes a source type; null leaves the root with no source.
        if (sourceType != null) {
            ETCaseSource source = ETTuningFactory.eINSTANCE.createETCaseSource();
            source.setSourceType(sourceType);
            root.setSource(source);
        }
        ETTuningCase child = ETTuningFactory.eINSTANCE.createETTuningCase();
        child.setName("Case1");
        child.setHintType(EnumHintType.HASH_JOIN);
        child.setStatement("SELECT * FROM Orders WHERE " + where + " OPTION (HASH JOIN)");
        // The child hangs under the root, and the expected @stmt is the root's statement.
        root.getChildrenCases().add(child);

        // The wizard receives a modifiable list holding only the child.
        PlanGuideWizard wizard = new PlanGuideWizard(new ArrayList<>(Collections.singletonList(child)), manager, null);
        // No SQL Server here: the server holds no plan guides yet.
        Field input = PlanGuideWizard.class.getDeclaredField("inputPage");
        input.setAccessible(true);
        Object page = input.get(wizard);
        Field names = page.getClass().getDeclaredField("planGuideNames");
        names.setAccessible(true);
        // planGuideNames is private, so it is set by reflection, and this happens before the
        // dialog opens.
        names.set(page, new ArrayList<String>());
        if (dialog != null) {
            dialog.close();
        }
        dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        // The wizard is registered as page-changing listener before open, so it hears the jump to
        // the preview page below.
        dialog.addPageChangingListener(wizard);
        // A non-blocking open returns at once, leaving the test free to move between pages itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        LicensedEditor.settle();
        // showPage goes straight to the preview page, and the settle call after it comes before
        // the text is read.
        dialog.showPage(wizard.getPage("previewPage"));
        LicensedEditor.settle();
        // trim strips surrounding whitespace, so the expected strings carry no leading or trailing
        // newline.
        return text(wizard.getPage("previewPage").getControl()).trim();
    }

    /**
     * Depth-first walk of the control tree that returns the text of the first StyledText it meets,
     * or null when there is none below the control.
     */
    private static String text(Control control) {
        if (control instanceof StyledText) {
            return ((StyledText) control).getText();
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                String text = text(child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
