/*
 * Saves a new tuning job while no project is open, then follows the .tun file through a reopen, a
 * move and a delete. finishWizardWhenOpen has to be armed before doSave, because the save wizard
 * runs modal and doSave does not return until it closes. Its timer checks the shells every 100 ms,
 * presses Finish and falls back to Cancel. press reaches WizardDialog's non-public button handlers
 * by reflection. cleanUp closes editors and deletes the SQLProject that the save created.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

/**
 * Saving a new job with no project open asks for a new SQL project, creates it and the .tun file; the file
 * opens again with the job's cases, and the editor follows a move of the file and closes on its delete.
 */
public class SaveTuningJobTest {

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SQLProject");

    @AfterEach
    public void cleanUp() throws Exception {
        LicensedEditor.closeAll();
        project.delete(true, null);
    }

    @Test
    public void savingWithNoProjectCreatesTheSQLProjectAndTheFileWhichOpensAgain() throws Exception {
        // Precondition: no project is open, so the save has to go through the project wizard.
        assertEquals(0, ETTalonCore.getOpenedProjects(ResourcesPlugin.getWorkspace().getRoot()).length);
        ETTuningJobEditor editor = LicensedEditor.open(LicensedEditor.DATASOURCE);
        editor.getTuningJobManager().createAndAddSimpleNewSource("Ad-hoc", "select 1 as one");
        // The save waits for the single root case and an idle task list, so the saved file holds
        // that case.
        LicensedEditor.waitFor(() -> editor.getTuningJobManager().getRootCases().size() == 1
                && !editor.getTuningJobManager().hasTasksInProcess(), 10000);
        String jobName = editor.getTuningJob().getName();

        // Armed before doSave, since doSave blocks while the modal wizard is open.
        finishWizardWhenOpen();
        editor.doSave(new NullProgressMonitor());

        // The file is expected in SQLProject, named after the job with a .tun extension.
        IFile file = project.getFile(jobName + ".tun");
        assertTrue(project.isOpen());
        assertTrue(file.exists());
        // After the save the editor's input is the new file, and the editor is no longer dirty.
        assertEquals(file, ((FileEditorInput) editor.getEditorInput()).getFile());
        assertFalse(editor.isDirty());

        LicensedEditor.closeAll();
        // Reopening from the file must bring back the job's name and its statement.
        ETTuningJobEditor reopened = LicensedEditor.open(new FileEditorInput(file));
        assertEquals(jobName, reopened.getTuningJob().getName());
        assertEquals("select 1 as one", reopened.getTuningJobManager().getRootCases().get(0).getStatement());

        IFile moved = project.getFile("moved.tun");
        // The file is moved underneath the open editor, and the editor's input must then point at
        // the new path.
        file.move(moved.getFullPath(), true, null);
        LicensedEditor.settle();
        assertEquals(moved, ((FileEditorInput) reopened.getEditorInput()).getFile());

        moved.delete(true, null);
        LicensedEditor.settle();
        // Deleting the file must leave no editor open on the page.
        assertEquals(0, page.getEditorReferences().length);
    }

    /** Presses Finish on the save wizard once it is open (it runs modal); Cancel when Finish refuses. */
    private static void finishWizardWhenOpen() {
        Display display = Display.getCurrent();
        // timerExec runs on the UI thread, and it still fires while the modal wizard runs its own
        // event loop.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A shell whose data is a WizardDialog is taken to be the save wizard.
                    if (shell.getData() instanceof WizardDialog) {
                        WizardDialog dialog = (WizardDialog) shell.getData();
                        press(dialog, "finishPressed");
                        // If the shell survives Finish, Cancel closes it so that doSave returns
                        // and the assertions fail, instead of the test hanging.
                        if (!shell.isDisposed()) {
                            press(dialog, "cancelPressed"); // Finish refused: the test fails
                        }
                        return;
                    }
                }
                // No wizard is open yet, so the same Runnable is scheduled again in 100 ms.
                display.timerExec(100, this);
            }
        });
    }

    private static void press(WizardDialog dialog, String button) {
        try {
            Method method = WizardDialog.class.getDeclaredMethod(button);
            method.setAccessible(true);
            method.invoke(dialog);
        } catch (Exception e) {
            // Rethrown unchecked, because Runnable.run cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
