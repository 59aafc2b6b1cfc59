/*
 * Opens the tuning job editor with a datasource already chosen, either as a workbench window
 * action delegate or as a plain JFace action. The delegate entry point run(IAction) forwards to
 * run(). run() picks the window and takes a datasource identifier from the current content
 * provider or, failing that, from the first configured datasource. It wraps that identifier in an
 * editor input and opens the editor with id "com.lanronia.sqltuner.ui.tuningjob.editor". The
 * window stored by init is the only state; without init the active workbench window is used.
 */
package com.lanronia.sqltuner.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorInput;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.apache.commons.logging.Log;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * ET Create New Tuning Job action
 */
public class ETNewTuningJobAction extends Action implements
        IWorkbenchWindowActionDelegate {
	
	/**
	 * logger
	 */
    private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(),
            ETNewTuningJobAction.class);

    /** current window referenced by action */
    private IWorkbenchWindow window;

    /**
     * constructor sets text, description and tooltip
     */
    public ETNewTuningJobAction() {
        super();

        // Label, description and tooltip come from fields of the ETMessages bundle, which NLS
        // fills when that class loads.
        setText(ETMessages.ETNewTuningJobAction_0);
        setDescription(ETMessages.ETNewTuningJobAction_1);
        setToolTipText(ETMessages.ETNewTuningJobAction_2);

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
     * )
     */
    public void init(IWorkbenchWindow window) {
        // Stored so run() opens the editor in the window this delegate was attached to; when the
        // class is used as a plain Action and init is never called, the field stays null.
        this.window = window;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        run();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {

        // Falls back to the active workbench window whenever init was not called.
        IWorkbenchWindow currentWindow = this.window == null ? ETWorkbenchUtil.getActiveWorkbenchWindow() : this.window;

        try {
            IETContentProvider contentProvider = null;
            IETDatasource selDatasouce = null;
            IETDatasource[] datasources = null;
            ETTuningJobEditorInput input = null;
            
            // Get the current content provider
            contentProvider = ETConfigurationManager.getCurrentContentProvider();

            // If valid content provider is found then take its datasource
            if (contentProvider != null) {
                selDatasouce = contentProvider.getDatasource();
            }
            
            if (selDatasouce != null) {
            	// A selected datasource whose server type TunerUtils does not support gives an
            	// input with a null identifier, rather than falling through to the list of
            	// datasources, so the editor opens with no datasource preset.
            	input = new ETTuningJobEditorInput(TunerUtils.isServerTypeSupported(selDatasouce.getServerType()) ? selDatasouce.getUniqueIdentifier() : null);
            } else {
            	// Get all the data sources and pick the first one
            	datasources = ETConfigurationManager.getDatasources();

            	// Reached only when no datasource was selected: with none configured the input
            	// gets null, otherwise it gets the identifier of the first entry in the array.
            	input = new ETTuningJobEditorInput(datasources.length > 0 ? datasources[0].getUniqueIdentifier() : null);
            }
            
            // The editor id must match the tuning job editor's registration; a failure to create
            // the part surfaces as PartInitException.
            currentWindow.getActivePage().openEditor(
            		input, "com.lanronia.sqltuner.ui.tuningjob.editor");
            
        } catch (PartInitException e) {
            // Failures to create the editor are only logged; no dialog is shown.
            log.error(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            // Any other exception, such as a NullPointerException from a missing window or page,
            // is logged and then shown in an error dialog; message 4 is bound with the exception
            // text, or with message 5 when that text is null.
            log.error(e.getLocalizedMessage(), e);

            // Report any other failure while opening the tuning job editor
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    ETMessages.ETNewTuningJobAction_3, ETMessages.bind(
                            ETMessages.ETNewTuningJobAction_4, e
                                    .getLocalizedMessage() == null ? ETMessages.ETNewTuningJobAction_5
                                    : e.getLocalizedMessage()));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse
     * .jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

}
