package com.lanronia.sqltuner.ui.tests;

import java.lang.reflect.Field;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.EMFPersistenceUtil;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorInput;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;

/**
 * Test setup behind the licence check. The tuning-job editor opens as the program opens it: the licence
 * stand-in refuses, so it shows the limited-licence page. The test then sets up what the editor does after a
 * passed check: its manager on the job, and its results and analysis pages in place of the limited-licence page.
 */
public final class LicensedEditor {

    /** The datasource of the shipped settings: PostgreSQL database "tuner" on this machine. */
    public static final String DATASOURCE = "tuner";

    private LicensedEditor() {
    }

    /** Opens a new tuning job on the datasource and sets it up behind the licence check. */
    public static ETTuningJobEditor open(String datasourceID) throws Exception {
        return open(new ETTuningJobEditorInput(datasourceID));
    }

    /** Opens the editor on the input and sets it up behind the licence check. */
    public static ETTuningJobEditor open(IEditorInput input) throws Exception {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return pass((ETTuningJobEditor) page.openEditor(input, ETTuningJobEditor.EDITOR_ID));
    }

    /** Sets up an editor that shows the limited-licence page as after a passed check. */
    public static ETTuningJobEditor pass(ETTuningJobEditor editor) throws Exception {
        ETTuningJob job = (ETTuningJob) editor.getEditorInput().getAdapter(ETTuningJob.class);
        if (job == null) {
            // a saved job: loaded from its file as the editor does after a passed check
            job = EMFPersistenceUtil.load((IFile) editor.getEditorInput().getAdapter(IFile.class));
        }
        ETTuningJobManager manager = new ETTuningJobManager(job);
        manager.addDirtyStateListener(editor);
        manager.markDirty(editor.getEditorInput() instanceof ETTuningJobEditorInput);
        set(editor, "tuningJobManager", manager);
        set(editor, "licenseValid", true);
        set(editor, "serverSupported", true);
        set(editor, "platformType", job.getServerType().getName());
        java.lang.reflect.Method pageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount");
        pageCount.setAccessible(true);
        while ((Integer) pageCount.invoke(editor) > 0) {
            editor.removePage(0);
        }
        editor.addPage(new ETTuningJobEditorResultsPage(editor));
        editor.addPage(new ETTuningJobEditorAnalysisPage(editor, null));
        java.lang.reflect.Method createButtons = ETTuningJobEditor.class.getDeclaredMethod("createButtons");
        createButtons.setAccessible(true);
        createButtons.invoke(editor);
        editor.setActivePage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage");
        settle();
        return editor;
    }

    /** Runs the UI events that are waiting, and those that come within a short while. */
    public static void settle() {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** Runs UI events until the condition holds; fails after the timeout. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** Closes every editor without saving. */
    public static void closeAll() {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        settle();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = ETTuningJobEditor.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
