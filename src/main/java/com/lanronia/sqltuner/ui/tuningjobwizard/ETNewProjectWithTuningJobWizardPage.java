/*
 * Wizard page for the case where no project is open. It extends the SQL project page, so the user
 * names a new project and, in an extra text field, the tuning job file to create inside it. Inside
 * ETSaveTuningJobWizard it preselects the DBMS platform from the job's datasource. saveOptions
 * stores the chosen platform under the same dialog-settings key. The file field drives validation
 * through its modify listener. getFileName and getFileLocation then give the wizard the file name
 * and the project name it creates.
 */
package com.lanronia.sqltuner.ui.tuningjobwizard;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.wizards.sqlproject.ETNewProjectWizardPage;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * ETNewProjectWithTuningJobWizardPage
 * </p>
 * SQL Tuning Wizard.
 */

@SuppressWarnings("restriction")
public class ETNewProjectWithTuningJobWizardPage extends ETNewProjectWizardPage implements IETNewTuningJobWizardPage {

    public static final String PAGE_NAME = "ETNewProjectWithTuningJobWizardPage"; //$NON-NLS-1$
    private Text fileText;
    private String defaultFileName;

    /**
     * Name of the dialog-settings section that holds the DBMS platform index written by this page.
     */
    private static final String NSPW = "NewSQLProjectWizard"; //$NON-NLS-1$

    public ETNewProjectWithTuningJobWizardPage() {
        this(PAGE_NAME);
    }

    public ETNewProjectWithTuningJobWizardPage(String pageName) {
        super(pageName);
        setTitle(ETMessages.ETSaveTuningJobWizard_0);
        setDescription(ETMessages.ETNewProjectWithTuningJobWizardPage_0);
    }

    @Override
    public void createControl(Composite parent) {
        super.setInitialProjectName(getInitialProjectName());
        super.createParentControl(parent);

        Composite composite = (Composite)super.getControl();
        // The file name controls go into the container returned by createProjectNatureField, below
        // the project fields.
        Composite container = createProjectNatureField(composite);
        createInfoControl(container);

        Dialog.applyDialogFont(parent);
    }

    protected void createInfoControl(Composite parent) {
        Label fileName = new Label(parent, SWT.LEFT);
        fileName.setText(ETMessages.ETNewProjectWithTuningJobWizardPage_1);
        fileName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        fileText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true,
                false);
        fileText.setLayoutData(textGridData);
        fileText.setFocus();
        fileText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                setPageComplete(validatePage());
            }
        });
        // The default name is set after the listener is attached, so this setText fires validation
        // and the completion state reflects the prefilled name.
        if (defaultFileName != null) {
            fileText.setText(defaultFileName);
        }
    }

    /**
     * Returns the first project name not yet used in the workspace.
     * 
     * @return the initial name for the new project.
     */
    public static String getInitialProjectName() {
        String defaultSQLProjectName = "SQLProject"; //$NON-NLS-1$
        String projectName = null;
        boolean projectExists = false;

        int projectNameIncrement = 0;
        // The loop tries SQLProject, then SQLProject1, SQLProject2 and so on. If SQLProject and
        // SQLProject1 are taken, the counter goes 0, 1, 2 and the result is SQLProject2.
        do { // come up with the first unique project named "SQLProject" in the
             // workspace
            projectName = (projectNameIncrement != 0) ? defaultSQLProjectName + String.valueOf(projectNameIncrement)
                    : defaultSQLProjectName;
            ++projectNameIncrement;
            projectExists = ETTalonCore.getWorkspace().getRoot().getProject(projectName).exists();
        } while (projectExists);

        return projectName;
    }

    @Override
    protected Composite createProjectNatureField(Composite parent) {
        IWizard wizard = getWizard();
        // Preselection happens only inside ETSaveTuningJobWizard, which knows the datasource of
        // the job being saved.
        if (wizard instanceof ETSaveTuningJobWizard) {
            // select the default platform based on the type of hookedup job
            String datasourceID = ((ETSaveTuningJobWizard)wizard).getDatasourceID();

            IETDBContentProvider contentProvider = (IETDBContentProvider)ETConfigurationManager
                    .getContentProviderforDatasource(datasourceID);
            // With no datasource ID, or no content provider for it, no platform is preselected.
            if (datasourceID != null && contentProvider != null) {

                EnumServerType jobServerType = contentProvider.getNativeDatasource().getServerType();

                EnumServerType[] licensedTypes = ETLicenseManager.getLicensedPlatforms();
                for (int i = 0; i < licensedTypes.length; i++) {
                    // The stored value is the position in the licensed platform list, not the
                    // server type. If the job's type is the third licensed platform, 2 is stored.
                    if (licensedTypes[i].equals(jobServerType)) { // set the
                                                                  // platform
                        getNewSQLProjectSection().put("DIALOG_SETTING_PROJECT_DBMS_PLATFORM", i); //$NON-NLS-1$
                        break;
                    }
                }
            }
        }

        // The platform setting has already been written by the time the parent builds its nature
        // fields.
        return super.createProjectNatureField(parent);
    }

    @Override
    public void setFileName(String fileName) {
        defaultFileName = fileName;

    }

    @Override
    public String getFileName() {
        // fileText exists only after createControl has run. The .tun extension is added only when
        // missing: job becomes job.tun, and job.tun stays as it is.
        String text = fileText.getText();
        String ext = ".tun"; //$NON-NLS-1$

        if (text.endsWith(ext)) {
            return text;
        } else {
            return text + ext;
        }

    }

    @Override
    protected boolean validatePage() {
        // Validation can run before the controls exist. Reporting the page as incomplete then
        // avoids reading a null fileText.
        if (!isControlCreated()) {
            return false;
        }

        // call the super's validation to check if the project is valid
        if (!super.validatePage()) {
            return false;
        }

        // make sure that there is a filename
        if (StringUtils.isEmpty(fileText.getText())) {
            // An empty name shows a plain message rather than an error, but still marks the page
            // incomplete.
            changePageStatus(null, ETMessages.ETNewTuningJobWizardPage_1, false);
            return false;
        }

        // is there a valid name for the file?
        IStatus status = ETTalonCore.getWorkspace().validateName(fileText.getText(), IResource.FILE);

        if (!status.isOK()) {
            changePageStatus(NLS.bind(ETMessages.ETNewTuningJobWizardPage_3, fileText.getText()), null, false);
            return false;
        }
        // all the validations passes
        return true;
    }

    /**
     * Sets the error, the message and completion together, so each failed check leaves all three
     * consistent.
     */
    private void changePageStatus(String errorMessage, String message, boolean complete) {
        // set the error message
        setErrorMessage(errorMessage);
        // set the status
        setMessage(message);
        // set complete
        setPageComplete(complete);
    }

    @Override
    public String getFileLocation() {
        // The file goes straight into the new project, so its location is the project name.
        return super.getProjectName();
    }

    @Override
    public void saveOptions() {
        // Writes the platform index chosen on the page under the same key the preselection uses.
        getNewSQLProjectSection().put("DIALOG_SETTING_PROJECT_DBMS_PLATFORM", getVendorTypeIndex()); //$NON-NLS-1$
    }

    private IDialogSettings getNewSQLProjectSection() {
        // The section is created on first use, so callers always get one to write into.
        IDialogSettings settings = getDialogSettings().getSection(NSPW);
        if (settings == null) {
            settings = getDialogSettings().addNewSection(NSPW);
        }
        return settings;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Runs on every visibility change and puts focus back on the file name field.
        fileText.setFocus();
    }

}
