/*
 * Opens a plan-guide wizard for the given tuning cases, seeded with the first element of an
 * optional plan-guide selection. The constructor stores the cases, the editor's tuning job manager
 * and that optional plan guide. runWithConnection then builds the wizard and its dialog on the
 * active workbench shell, sizes it and opens it.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.planguides.PlanGuidesTab;
import com.lanronia.sqltuner.ui.wizards.planguide.PlanGuideWizard;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action used to create a new stored plan guide.
 * 
 * 
 */
public class CreateStoredPlanGuideAction extends TuningJobDBAction {

	private List<ETTuningCase> tuningCases;
	private ETTuningJobManager manager;
	/**
	 * Stays null when the selection is null or empty, and is passed to the wizard as it is.
	 */
	private ETPlanGuide planGuide;

	private static final int HEIGHT = 330;
	private static final int WIDTH = 600;

	/**
	 * Constructor.
	 * 
	 * @param te
	 *            - the editor on which action is executed
	 * @param cases
	 *            - the cases on which the plan guide is created
	 * @param planGuideSelection
	 * @param planGuidesTab
	 */
	public CreateStoredPlanGuideAction(ETTuningJobEditor te, List<ETTuningCase> cases,
			IStructuredSelection planGuideSelection, PlanGuidesTab planGuidesTab) {
		super(te, te.getTuningJobManager());
		this.tuningCases = cases;
		this.manager = te.getTuningJobManager();
		if (planGuideSelection != null && planGuideSelection.size() > 0) {
			// Only the first selected element is used; the cast requires the selection to hold
			// ETPlanGuide objects.
			planGuide = (ETPlanGuide) planGuideSelection.getFirstElement();
		}
	}

	@Override
	public void runWithConnection() {
		PlanGuideWizard wizard = new PlanGuideWizard(tuningCases, manager, planGuide);
		WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				wizard);
		// The wizard is registered as the page-changing listener so it is notified before the
		// dialog switches pages.
		wizardDialog.addPageChangingListener(wizard);
		// setPageSize takes width then height, so pages are 600 by 330 pixels.
		wizardDialog.setPageSize(WIDTH, HEIGHT);
		wizardDialog.open();
	}
}
