/*
 * Opens the stored-outline wizard for the given tuning cases using the job's manager, inside a
 * database-connected action.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.wizards.outline.OutlineWizard;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class CreateStoredOutlineAction extends TuningJobDBAction {

	private List<ETTuningCase> tuningCases;
	private ETTuningJobManager manager;
	
    private final static int HEIGHT = 300;
    private final static int WIDTH = 550;
	
	public CreateStoredOutlineAction(ETTuningJobEditor tuningJobEditor, List<ETTuningCase> tuningCases) {
		super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
		this.tuningCases = tuningCases;
		this.manager = tuningJobEditor.getTuningJobManager();
	}

	@Override
	public void runWithConnection() {
	    OutlineWizard wizard = new OutlineWizard(tuningCases, manager);
	    WizardDialog wizardDialog = new WizardDialog(
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	            wizard);
	    // Because the dialog does not block, open() returns at once and wizard.init() runs after
	    // the dialog is shown.
	    wizardDialog.setBlockOnOpen(false);
	    // The wizard itself receives page-changing events from the dialog.
	    wizardDialog.addPageChangingListener(wizard);
	    // Width is passed before height: 550 by 300.
	    wizardDialog.setPageSize(WIDTH, HEIGHT);
	    wizardDialog.open();
	    wizard.init();
	}
 
}
