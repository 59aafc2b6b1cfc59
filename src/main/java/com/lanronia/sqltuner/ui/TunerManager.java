package com.lanronia.sqltuner.ui;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dboptimizer.core.license.Messages;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.utils.ITunerManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorInput;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class TunerManager implements ITunerManager {

    /** The log */
    private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), TunerManager.class);

    private String datasourceID;

    private String sqlFile;

    @Override
    public void tuneFromCommandLine() {
        // A trial license ends the whole process before any job is scheduled.
        if(TrialLicenseManager.isTrial()){
            log.error(Messages.TrialLicenseManager_3);
            System.exit(0);
        }
        
        // Connecting and parameter checks run off the UI thread; opening the editor is posted back
        // to it in launchTuning.
        Job job = new Job(ETMessages.TunerManager_1) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

                // A false result has already been logged, so the job just finishes.
                if (getParameters()) {
                    IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager
                            .getContentProviderforDatasource(datasourceID);

                    if (contentProvider != null) {

                        if (contentProvider.isConnected()) {
                            launchTuning();
                        } else {
                            setName(ETMessages.TunerManager_2);

                            // A null result from connect() is treated as success; anything else
                            // logs an error and skips tuning.
                            if (contentProvider.connect() == null) {
                                launchTuning();
                            } else {
                                log.error(ETMessages.TunerManager_0);
                            }
                        }
                    } else {
                        log.error(ETMessages.TunerManager_4);
                    }
                }

                monitor.done();
                // Always reports OK; failures are only written to the log.
                return Status.OK_STATUS;
            }

        };

        job.schedule();
    }

    private void launchTuning() {
        final ETTuningJobEditorInput editorInput = new ETTuningJobEditorInput(datasourceID);

        final ETCaseSource tuningSource = ETTuningFactory.eINSTANCE.createETCaseSource();

        ETSQLFileSourceType fileType = ETTuningFactory.eINSTANCE.createETSQLFileSourceType();
        IPath filePath = new Path(sqlFile);
        fileType.setPath(filePath);

        // A workspace path takes precedence over the plain file system path; if neither exists, no
        // last-modified time is set.
        if (ResourcesPlugin.getWorkspace().getRoot().exists(filePath)) {
            fileType.setLastModified(ResourcesPlugin.getWorkspace().getRoot().getFile(filePath).getLocation().toFile().lastModified());
        } else if (filePath.toFile().exists()) {
            fileType.setLastModified(filePath.toFile().lastModified());
        }

        tuningSource.setSourceType(fileType);

        final IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();

        // Editor work must run on the display thread, since this method is called from the job.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                ETTuningJobEditor editorPart;
                try {
                    editorPart = (ETTuningJobEditor) window.getActivePage().openEditor(editorInput,
                            "com.lanronia.sqltuner.ui.tuningjob.editor"); //$NON-NLS-1$
                    editorPart.setActivePage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"); //$NON-NLS-1$
                    ETTuningJobEditorResultsPage overviewPage = (ETTuningJobEditorResultsPage) editorPart
                            .findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"); //$NON-NLS-1$ 
                    overviewPage.addTuningSource(tuningSource);
                } catch (PartInitException e) {
                    log.error(e);
                }
            }
        });

    }

    private boolean getParameters() {
        // Arguments take the form "ds:<alias>"; the alias matches case-insensitively and the first
        // matching datasource wins.
        String dsAlias = getValueForParameter("ds:"); //$NON-NLS-1$

        if (dsAlias != null) {

            for (IETDatasource ds : ETConfigurationManager.getDatasources()) {
                if (dsAlias.equalsIgnoreCase(ds.getAlias())) {
                    datasourceID = ds.getUniqueIdentifier();
                    break;
                }
            }
        }

        if (datasourceID == null) {
            log.error(ETMessages.TunerManager_4);
            return false;
        }

        sqlFile = getValueForParameter("sqlfile:"); //$NON-NLS-1$
        // The file must exist on the file system; a path that exists only in the workspace fails
        // here.
        if (sqlFile == null || !new Path(sqlFile).toFile().exists()) {
            log.error(ETMessages.TunerManager_5);
            return false;
        }

        return true;
    }

    private String getValueForParameter(String parameter) {
        String[] args = Platform.getApplicationArgs();
        
        for (String arg : args) {
            // The parameter must begin the argument; it merely appearing later does not count.
            if (StringUtils.indexOf(arg, parameter) == 0) {
                // replaceFirst treats the parameter as a regular expression, e.g. "sqlfile:a.sql"
                // becomes "a.sql".
                return arg.replaceFirst(parameter, ""); //$NON-NLS-1$
            }
        }

        return null;
    }
}
