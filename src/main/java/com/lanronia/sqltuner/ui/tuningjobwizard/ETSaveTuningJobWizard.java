/*
 * Wizard that saves a tuning job to a new file, first creating a project when the workspace has no
 * open project. init records three things: whether any project is open, the datasource of a tuning
 * job editor passed as the selection, and the dialog settings. addPages then picks the
 * project-creating page or the plain file page and prefills the editor's input name. performFinish
 * reads the name and location from that page and creates the project, folder and file inside
 * SafeRunner. It shows a CoreException in an error dialog and finishes only if the file now
 * exists.
 */
package com.lanronia.sqltuner.ui.tuningjobwizard;

import com.lanronia.common.datasource.logging.ETLog;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * <p>
 * ETSaveTuningJobWizard
 * </p>
 * SQL Tuning Wizard.
 */
public class ETSaveTuningJobWizard extends BasicNewFileResourceWizard {
	
	private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ETSaveTuningJobWizard.class);

    private static final String NTJW = "NewTuningJobWizard"; //$NON-NLS-1$
    /**
     * Set in init when no project is open. It decides both the page type and whether performFinish
     * creates a project.
     */
    protected boolean noProjects;
    protected boolean openFileAfterCreation = true;
    /**
     * Set by performFinish once creation succeeds; it stays null if an earlier step throws.
     */
    private IFile file;
    private IStructuredSelection currentSelection;
    /**
     * Datasource of the job being saved, read by the project page to preselect a platform. It is
     * null unless the selection's first element is a tuning job editor.
     */
    private String datasourceID;
    protected IETNewTuningJobWizardPage page;

    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);

        // figure out if there are any projects
        if (ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0) {
            noProjects = true;
        }

        this.currentSelection = currentSelection;

        // when invoked via the hookup page, there will be a selection that's
        // the job editor
        if (this.currentSelection != null) {
            Object element = this.currentSelection.getFirstElement();
            if (element instanceof ETTuningJobEditor) {
                datasourceID = ((ETTuningJobEditor)element).getTuningJobManager().getDatasourceID();
            }
        }

        // get the dialog settings
        IDialogSettings dialogSettings = SQLTunerUIPlugin.getDefault().getDialogSettings();
        IDialogSettings wizardSettings = dialogSettings.getSection(NTJW);
        if (wizardSettings == null) {
            wizardSettings = dialogSettings.addNewSection(NTJW);
        }
        // The NewTuningJobWizard section is created if absent, but the wizard receives the
        // plugin's whole settings object.
        setDialogSettings(dialogSettings);

        setNeedsProgressMonitor(true);
        setWindowTitle(ETMessages.ETSaveTuningJobWizard_0);
    }

    @Override
    public void addPages() {

        // With no open project the page must create one; otherwise the file goes into an existing
        // container.
        if (noProjects) {
            page = new ETNewProjectWithTuningJobWizardPage();
        } else {
            if ((currentSelection != null) && !currentSelection.isEmpty()
                    && (currentSelection.getFirstElement() instanceof String)) {
                // When the selection holds a String and a tuning job editor with an existing input
                // is active, the selection becomes that file's parent container.
                IWorkbenchPage currentPage = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
                IEditorPart activeEditor = currentPage.getActiveEditor();
                if (activeEditor instanceof ETTuningJobEditor) {
                    IEditorInput input = activeEditor.getEditorInput();
                    if (input.exists()) {
                        // The cast assumes an existing input of a tuning job editor is file-based.
                        IFile file = ((FileEditorInput)input).getFile();
                        currentSelection = new StructuredSelection(file.getParent());
                    }
                }
            }
            page = new ETNewTuningJobWizardPage(currentSelection);
        }
        // The suggested name may be null, in which case the page starts with no default.
        page.setFileName(getSuggestedFileName());

        addPage(page);
    }

    /**
     * Returns the suggested name.
     * 
     * @return the name of the file
     */
    protected String getSuggestedFileName() {
        // set the file name
        if ((currentSelection != null) && !currentSelection.isEmpty()
                && (currentSelection.getFirstElement() instanceof ETTuningJobEditor)) {
            // The editor input's name becomes the default file name.
            return ((ETTuningJobEditor)currentSelection.getFirstElement()).getEditorInput().getName();
        }
        return null;
    }

    /**
     * Returns the file.
     * 
     * @return the file
     */
    public IFile getFile() {
        return file;
    }

    @Override
    public boolean performFinish() {
        // SafeRunner runs the creation steps and passes any exception to handleException instead
        // of letting it leave performFinish.
        SafeRunner.run(new ISafeRunnable() {

            private String projectName;
            private String fileName;

            @Override
            public void run() throws Exception {
                String fileLocation = null;

                // The project must exist before the folder and file can be created inside it.
                if (noProjects) {
                    ETNewProjectWithTuningJobWizardPage newProjectPage = (ETNewProjectWithTuningJobWizardPage)page;
                    projectName = newProjectPage.getProjectName();
                    ETTalonCore.createNewProject(projectName, newProjectPage.getLocationPath().toOSString(),
                            newProjectPage.getProjectNature());
                }

                fileName = page.getFileName();
                fileLocation = page.getFileLocation();
                IPath path = new Path(fileLocation);
                // The folder is created first, so the file's parent exists.
                ETTalonCore.createFolder(path);

                // create a new file
                ETTalonCore.createFile(path, fileName);
                // The handle is built from the same location and name, so the check after
                // SafeRunner finds the created file.
                file = ETTalonCore.getWorkspace().getRoot().getFile(new Path(fileLocation).append(fileName));
            }

            @Override
            public void handleException(Throwable exception) {
                // Only CoreExceptions are shown to the user and logged here.
                if (exception instanceof CoreException) {
                    String message = null;
                    String path = null;
                    if (noProjects) {
                        // If there is still no open project, project creation failed and the
                        // project name is reported; otherwise file creation failed and the file
                        // name is reported.
                        if (ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0) {
                            message = ETMessages.ETSaveTuningJobWizard_1;
                            path = projectName;
                        } else {
                            message = ETMessages.ETSaveTuningJobWizard_2;
                            path = fileName;
                        }
                    } else {
                        message = ETMessages.ETSaveTuningJobWizard_2;
                        path = fileName;
                    }
                    ErrorDialog.openError(getShell(), ETMessages.ETSaveTuningJobWizard_3, message,
                            ((CoreException)exception).getStatus());
                    ((ETLog)log).error(NLS.bind(message, path), exception, true);
                }
            }
        });

        // check that a file was saved
        if ((getFile() == null) || !getFile().exists()) {
            // Returning false keeps the wizard open when no file was saved, for example after a
            // reported failure. Page options are saved only after a successful save.
            return false;
        }

        // get the page's options
        page.saveOptions();

        // return true
        return true;
    }

    /**
     * Read by ETNewProjectWithTuningJobWizardPage while it builds its platform field.
     */
    public String getDatasourceID() {
        return datasourceID;
    }

}
