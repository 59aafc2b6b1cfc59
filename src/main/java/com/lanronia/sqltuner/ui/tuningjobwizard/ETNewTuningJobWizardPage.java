/*
 * Wizard page that places a new tuning job file, with extension tun, in an existing workspace
 * container, building on the standard new-file page. validatePage adds three checks after the
 * parent's own. The name without its extension must not be empty. On a case-insensitive file
 * system, it must not match an existing file that differs only in case. It must also be a valid
 * workspace file name. getFileLocation gives the wizard the chosen container path, and saveOptions
 * stores nothing.
 */
package com.lanronia.sqltuner.ui.tuningjobwizard;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqltuner.core.SQLTunerCorePlugin;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.talon.core.utils.ETTalonCore;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * <p>
 * ETNewTuningJobWizardPage
 * </p>
 * SQL Tuning Wizard.
 */
@SuppressWarnings("restriction")
public class ETNewTuningJobWizardPage extends WizardNewFileCreationPage implements IETNewTuningJobWizardPage {
	
	private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ETNewTuningJobWizardPage.class);
	
    public static final String PAGE_NAME = "ETNewTuningJobWizardPage"; //$NON-NLS-1$

    /**
     * @param selection the initial selection
     */
    public ETNewTuningJobWizardPage(IStructuredSelection selection) {
        super(PAGE_NAME, selection);
        setTitle(ETMessages.ETSaveTuningJobWizard_0);
        setDescription(ETMessages.ETNewTuningJobWizardPage_0);
        // The parent's getFileName appends this extension to names typed without it.
        setFileExtension("tun"); //$NON-NLS-1$
    }

    /**
     * Create advanced controls.
     * 
     * @param parent parent composite
     */
    @Override
    protected void createAdvancedControls(Composite parent) {
        Dialog.applyDialogFont(parent);
    }

    @Override
    protected boolean validatePage() {
        // Guards against validation running before the controls exist.
        if (!isControlCreated()) {
            return false;
        }

        if (!super.validatePage()) {
            return false;
        }

        // Strips the extension and its dot. For job.tun, lastIndexOf("tun") is 4, so substring(0,
        // 3) yields job.
        String fileName = super.getFileName().substring(0,
                super.getFileName().lastIndexOf(super.getFileExtension()) - 1);

        // make sure that there is a filename
        if (StringUtils.isEmpty(fileName)) {
            changePageStatus(null, ETMessages.ETNewTuningJobWizardPage_1, false);
            return false;
        }

        // If the filesystem is CaseInsensitive, make sure there is not any
        // other files under different case.
        try {
            IContainer containerResource = null;
            // A one-segment path names a project, so it is looked up as a project; deeper paths
            // are looked up as folders.
            if (getContainerFullPath().segmentCount() == 1) {
                containerResource = (IContainer)ETTalonCore.getWorkspace().getRoot()
                        .getProject(getContainerFullPath().lastSegment());
            }

            if (containerResource == null) {
                containerResource = ETTalonCore.getWorkspace().getRoot().getFolder(getContainerFullPath());
            }
            // A name that differs only in case counts as a clash only on case-insensitive file
            // systems. The full name, with its extension, is compared.
            if (!ETTalonCore.isCaseSensitiveFileSystem()
                    && ETTalonCore.fileExistsUnderDifferentCase(getFileName(), containerResource)) {
                changePageStatus(ETMessages.ETNewTuningJobWizardPage_2, null, false);
                return false;
            }
        } catch (CoreException e) {
            // If the lookup fails, the error is logged and validation fails without changing the
            // page's message.
            log.error(e, e);
            return false;
        }

        // is there a valid name for the file?
        IStatus status = ETTalonCore.getWorkspace().validateName(fileName, IResource.FILE);

        // The name is validated without its extension, so the error message shows the bare name.
        if (!status.isOK()) {
            changePageStatus(NLS.bind(ETMessages.ETNewTuningJobWizardPage_3, fileName), null, false);
            return false;
        }

        // all the validations passes
        return true;
    }

    private void changePageStatus(String errorMessage, String message, boolean complete) {
        // set the error message
        setErrorMessage(errorMessage);
        // set the status
        setMessage(message);
        // set complete
        setPageComplete(complete);
    }

    @Override
    protected IStatus validateLinkedResource() {
        // Always reports OK, so linked-resource settings never block the page.
        return new Status(IStatus.OK, SQLTunerCorePlugin.getDefault().getBundle().getSymbolicName(), IStatus.OK, "", //$NON-NLS-1$
                null);
    }

    @Override
    public String getFileLocation() {
        // The container path in OS form, from which the wizard creates the folder and the file.
        return getContainerFullPath().toOSString();
    }

    @Override
    public void saveOptions() {
    //No-op
    }
}
