package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.ui.tuningjobeditor.compare.ETBaseSQLCompareDialog;
import com.lanronia.sqltuner.ui.tuningjobeditor.compare.ETSQLCompareDialog;

/** J15: the compare dialog shows a case's statement beside its parent's. */
public class SQLCompareDialogTest {

    @Test
    public void bothStatementsAreShown() {
        String parent = "SELECT ename FROM emp WHERE deptno = 10";
        String child = "SELECT /*+ FULL(emp) */ ename FROM emp WHERE deptno = 10";
        ETSQLCompareDialog dialog = new ETSQLCompareDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                parent, child, ETBaseSQLCompareDialog.COMPARE_TO_ORIGINAL, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Display display = Display.getCurrent();
            while (display.readAndDispatch()) {
                // let the merge viewer fill its sides
            }
            List<String> texts = new ArrayList<String>();
            collectTexts(dialog.getShell(), texts);
            assertTrue(texts.contains(parent), texts.toString());
            assertTrue(texts.contains(child), texts.toString());
        } finally {
            dialog.close();
        }
    }

    private static void collectTexts(Control control, List<String> texts) {
        if (control instanceof StyledText) {
            texts.add(((StyledText) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collectTexts(child, texts);
            }
        }
    }
}
