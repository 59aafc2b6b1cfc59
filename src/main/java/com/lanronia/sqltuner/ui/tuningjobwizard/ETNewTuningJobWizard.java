/*
 * Wizard with no pages. Finishing starts a new tuning job through ETNewTuningJobAction, while init
 * and addPages do nothing.
 */
package com.lanronia.sqltuner.ui.tuningjobwizard;

import com.lanronia.sqltuner.ui.actions.ETNewTuningJobAction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * ETNewTuningJobWizard
 * </p>
 * SQL Tuning Wizard.
 */
public class ETNewTuningJobWizard extends Wizard implements INewWizard {

    @Override
    public void addPages() {
    	//No-op
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    	//No-op
    }

    @Override
    public boolean performFinish() {
    	
    	//Start a new tuning job
		new ETNewTuningJobAction().run();
    	
    	// Finishing always reports success, so the wizard closes whatever the action did.
    	return true;
    }
}
