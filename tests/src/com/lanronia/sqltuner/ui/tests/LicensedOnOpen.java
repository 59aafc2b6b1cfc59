package com.lanronia.sqltuner.ui.tests;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

/**
 * A part listener that sets up each tuning-job editor behind the licence check as it opens, for jobs whose code
 * opens the editor and goes on with it at once (Tune SQL, SQL handed over by the host).
 */
final class LicensedOnOpen implements IPartListener {

    private ETTuningJobEditor editor;

    /** @return the last tuning-job editor opened, set up behind the licence check, or null */
    ETTuningJobEditor editor() {
        return editor;
    }

    public void partOpened(IWorkbenchPart part) {
        if (part instanceof ETTuningJobEditor) {
            try {
                editor = LicensedEditor.pass((ETTuningJobEditor) part);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void partActivated(IWorkbenchPart part) {
    }

    public void partBroughtToTop(IWorkbenchPart part) {
    }

    public void partClosed(IWorkbenchPart part) {
    }

    public void partDeactivated(IWorkbenchPart part) {
    }
}
