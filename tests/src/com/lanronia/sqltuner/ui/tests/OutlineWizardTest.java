package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.outlines.manager.ETOutlineDatabaseManager;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.wizards.outline.OutlineWizard;

/**
 * The create-outline wizard's script for a hinted case: the original's outline takes the hinted plan; applying
 * outline changes goes on past one that the server refuses.
 */
public class OutlineWizardTest {

    private WizardDialog dialog;

    @AfterEach
    public void cleanUp() throws Exception {
        if (dialog != null) {
            dialog.close();
        }
        LicensedEditor.closeAll();
        OtherServerDatasource.remove("ora");
    }

    @Test
    public void scriptSwapsTheHintedPlanIntoTheOriginalsOutline() throws Exception {
        ETTuningJobEditor editor = OtherServerDatasource.openEditor("ora", EnumServerType.ORACLE, "10.2.0.4");
        editor.getTuningJob().setSchema("HR");

        ETTuningCase root = ETTuningFactory.eINSTANCE.createETTuningCase();
        root.setName("Original");
        root.setStatement("SELECT * FROM EMP WHERE DEPTNO = 10");
        ETTuningCase group = ETTuningFactory.eINSTANCE.createETTuningCase();
        group.setType(ETTuningCaseType.COST_GROUP);
        group.setStatement("SELECT * FROM EMP WHERE DEPTNO = 10");
        root.getChildrenCases().add(group);
        ETTuningCase hinted = ETTuningFactory.eINSTANCE.createETTuningCase();
        hinted.setName("Emp_fr");
        hinted.setHintType(EnumHintType.FIRST_ROWS);
        hinted.setStatement(EnumHintType.FIRST_ROWS.applyTo(root.getStatement(), "10"));
        group.getChildrenCases().add(hinted);

        // What CreateStoredOutlineAction does for the selected case.
        OutlineWizard wizard = new OutlineWizard(new ArrayList<>(Collections.singletonList(hinted)),
                editor.getTuningJobManager());
        dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.addPageChangingListener(wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        wizard.init();
        LicensedEditor.settle();
        dialog.showPage(wizard.getPage("previewPage"));
        LicensedEditor.settle();

        // The preview is formatted; its words are the script's.
        String swap = "DECODE(OL_NAME, 'EMP_FR_H', 'EMP_FR', 'EMP_FR', 'EMP_FR_H')";
        String both = " IN ('EMP_FR', 'EMP_FR_H'); ";
        assertEquals("ALTER SESSION SET CURRENT_SCHEMA = HR; "
                + "CREATE OR REPLACE OUTLINE EMP_FR ON SELECT * FROM EMP WHERE DEPTNO = 10; "
                + "CREATE OR REPLACE OUTLINE EMP_FR_H ON SELECT /*+ FIRST_ROWS(10) */ * FROM EMP WHERE DEPTNO = 10; "
                + "UPDATE OUTLN.OL$HINTS SET OL_NAME = " + swap + " WHERE OL_NAME" + both
                + "UPDATE OUTLN.OL$ o SET HINTCOUNT = ( SELECT h.HINTCOUNT FROM OUTLN.OL$ h WHERE h.OL_NAME = "
                + swap.replace("(OL_NAME", "(o.OL_NAME") + " ) WHERE o.OL_NAME" + both
                + "COMMIT; DROP OUTLINE EMP_FR_H;",
                text(wizard.getPage("previewPage").getControl()).replaceAll("\\s+", " ").trim());
    }

    @Test
    public void changesTheServerRefusesAreLoggedAndTheNextIsSent() throws Exception {
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        // As OutlinesTab applies its grid: no messager. PostgreSQL refuses DROP and ALTER OUTLINE.
        ETOutlineDatabaseManager outlines = new ETOutlineDatabaseManager(editor.getTuningJobManager(), null, null);
        ETOutline outline = ETTuningFactory.eINSTANCE.createETOutline();
        outline.setName("EMP_FR");
        outlines.dropOutline(outline);
        outlines.updateUseOutline(outline);
    }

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
