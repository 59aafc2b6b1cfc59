/*
 * Analysis tab that shows the stored outlines of the selected tuning case in an
 * ETOutlinesGridViewer and writes the user's edits back. refresh starts a background job that
 * loads outlines with PopulateOutlinesAction and hands them to the grid on the UI thread. apply
 * asks for confirmation, then execute starts a job that drops or updates each outline in the
 * grid's input and clears the grid afterwards. Both jobs register with the tuning data jobs
 * manager as ANALYSIS jobs while they run. The grid's input is always the Object[] built by
 * setInput, which the other methods cast back.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.outlines;

import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.outlines.manager.ETOutlineDatabaseManager;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.PopulateOutlinesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.BaseAnalysisTab;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class OutlinesTab extends BaseAnalysisTab {
	
	/**
	 * Grid viewer
	 */
	private ETOutlinesGridViewer outlinesGridViewer;
	
	/**
	 * Constructor.
	 * 
	 * @param tuningJobEditorAnalysisPage
	 *            The ETTuningJobEditorAnalysisPage
	 */
	public OutlinesTab(ETTuningJobEditorAnalysisPage tuningJobEditorAnalysisPage) {
		super(tuningJobEditorAnalysisPage);
	}

	/**
	 * The description label and buttons are placed first in the two-column layout and the viewer
	 * spans both columns; updateActions runs only once the viewer exists.
	 */
	public Composite createContents(Composite parent) {
		String description = ETMessages.OutlinesTab_0;
		
		// create container composite
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
						
		// create description
		Label desc = new Label(comp, SWT.NONE);
		desc.setText(description);
		desc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		adapt(desc);
		
		createButtons(comp);
		createViewer(comp);		
		updateActions();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "com.lanronia.sqltuner.help.tuner_editor_outlines_tab");
		return comp;
	}
	
	
	private void createViewer(Composite comp) {
		// SWT.MULTI allows several rows to be selected, which getSelectionTextContent then copies
		// out together.
		outlinesGridViewer = new ETOutlinesGridViewer(this, comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED);
		analysisPage.getToolkit().adapt(outlinesGridViewer.getControl(), false, false);
		initContextMenu();
	}
	
	@Override
	protected void apply() {
		String message = getOutlineMessage();
	
		String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.CANCEL_LABEL };

		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ETMessages.OutlinesTab_UseStoredOutlinesTitle, null, 
				message, MessageDialog.QUESTION, buttons, 0);
		// open returns the index of the pressed button, so 0 means Yes; Cancel or closing the
		// dialog gives another value and nothing is applied.
		int applyChanges = dialog.open();

		if (applyChanges == 0) {

			execute();
		}
	}
	
	protected void execute() {
		// If an earlier execute job is still waiting, sleeping or running (state other than NONE),
		// this call does nothing, so at most one such job exists at a time.
		if (executeJob != null && executeJob.getState() != Job.NONE) {
			return;
		}
		
		executeJob = new Job(ETMessages.OutlinesTab_4) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				updateActions();
				// A total of -1 is IProgressMonitor.UNKNOWN, so progress is shown as
				// indeterminate.
				monitor.beginTask(ETMessages.OutlinesTab_3, -1);
				updateOutlines();
				monitor.done();
				updateActions();
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				return Status.OK_STATUS;
			}			
				
			private void updateOutlines() {
				ETOutlineDatabaseManager outlineDBManager = 
						new ETOutlineDatabaseManager(	analysisPage.getTuningJobManager(), 
												null, 
												analysisPage.getSelectedTuningCase());
				
				// A grid with no input ends the job without touching the database or the grid.
				if (outlinesGridViewer.getInput() != null) {
					for (Object objOutline : (Object[])outlinesGridViewer.getInput()) {
						ETOutline outline = (ETOutline) objOutline;
						// The drop flag wins: an outline marked both dropped and enabled is
						// dropped, not updated.
						if(outline.isDropped()) {
							outlineDBManager.dropOutline(outline);
						} else {
							outlineDBManager.updateUseOutline(outline);
						}
					}
				} else {
					return;
				}
				// Widgets may only be touched on the UI thread, so the input is cleared through
				// syncExec; the grid stays empty until the next refresh loads it again.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {						
						outlinesGridViewer.setInput(null);
					}
				});
			}

			
		};
		// Registration and unregistration are paired on start and finish, so the job is listed as
		// ANALYSIS only while it runs.
		executeJob.addJobChangeListener(new JobChangeAdapter() {
			public void aboutToRun(IJobChangeEvent event) {
				analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
			}

			public void done(IJobChangeEvent event) {
				analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
			}
		});
		executeJob.schedule();
	}
	
	@Override
	public void refresh(final boolean fromInit, final boolean fromConnectionScreen) {
		super.refresh(fromInit, fromConnectionScreen);
		
		// With no connected datasource or no selected tuning case nothing is loaded and the grid
		// keeps its current input.
		if (!isDatasourceConnected()) {
			return;
		}
		
		final ETTuningCase tuningCase = analysisPage.getSelectedTuningCase(); 
	 	if ( tuningCase == null ) {
	 		return;
	 	}

		refreshJob = new Job(ETMessages.OutlinesTab_2) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				updateActions();
			
				// The task name is the OutlinesTab_1 text followed by the tuning case name.
				monitor.beginTask(ETMessages.OutlinesTab_1 + tuningCase.getName(), -1);
				populateOutlines(monitor);
				monitor.done();
				
				updateActions();
				
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
			
			private void populateOutlines(final IProgressMonitor monitor) {
				final PopulateOutlinesAction populateOutlinesAction = new PopulateOutlinesAction(analysisPage.getEditor(), tuningCase, monitor); 
				// Runs synchronously on the job thread, so the outline list is complete before the
				// check below.
				populateOutlinesAction.run();

				if (monitor.isCanceled()) {
					return;
				}
				
		 		// Compared by identity with the case captured when refresh was called; if the user
		 		// selected another case during loading, the result is discarded so its outlines
		 		// are not shown under the new case.
		 		if ((analysisPage.getSelectedTuningCase() == tuningCase)) {
		 			Display.getDefault().syncExec(new Runnable() {		
		 				@Override
		 				public void run() {
		 					
		 					setInput(populateOutlinesAction.getOutlinesList());
		 				}
		 			});
		 		}
			}
		};
		refreshJob.addJobChangeListener(new JobChangeAdapter() {
			public void aboutToRun(IJobChangeEvent event) {
				analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
			}
			
			public void done(IJobChangeEvent event) {
				analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
			}
		});
		refreshJob.schedule();
	}

	
	

	/**
	 * Set data input for grid
	 */
	public void setInput(List<ETOutline> outlinesList) {
		// Called from syncExec after a background load, by which time the editor may have closed
		// and disposed the grid.
		if (!outlinesGridViewer.getControl().isDisposed()) {
			outlinesGridViewer.setInput(outlinesList.toArray());
		}
	}

	/**
	 * Get relevant confirmation message for applying outline changes.
	 */
	protected String getOutlineMessage() {
		
		// If at least one outline is enabled, the extra stored-outlines message is put in front:
		// three outlines with one enabled give both texts joined, while no enabled outlines or an
		// empty grid give only the second text.
		boolean useEnableMessage = false;
		if (outlinesGridViewer.getInput() != null) {
			for (Object objOutline : (Object[])outlinesGridViewer.getInput()) {
				ETOutline outline = (ETOutline) objOutline;
				if(outline.isEnabled()) {					
					useEnableMessage = true;
					break;
				}
			}
		}
		
		if (useEnableMessage) {
			return  ETMessages.OutlinesTab_UseStoredOutlinesMessage +
					ETMessages.OutlinesTab_UseStoredOutlinesMessage2;
			
		} 
		
		return ETMessages.OutlinesTab_UseStoredOutlinesMessage2;

	}
	
	@Override
	protected String getSelectionTextContent() {
		// Builds tab-separated text with one line per selected outline, in grid order rather than
		// selection order; each visible column adds its text and a tab, hidden columns add
		// nothing, and each line ends with a carriage return.
		String re = "";
		ISelection selection = outlinesGridViewer.getSelection();
		int iColumnCount = outlinesGridViewer.getGrid().getColumnCount();
		
		for (final GridItem item : outlinesGridViewer.getGrid().getItems()) {
			if ((item.getData() != null) && (item.getData() instanceof ETOutline)) {
				if (((StructuredSelection)selection).toList().contains(item.getData())) {
					for (int iColumnNo = 0; iColumnNo < iColumnCount; iColumnNo++) {
						if (outlinesGridViewer.getGrid().getColumn(iColumnNo).isVisible()) {
							if (item.getText(iColumnNo).length() > 0) {
								re += item.getText(iColumnNo);
							}
							re += "\t";
						}
					}
					re += "\r";
				}
			}
		}
		
		return re;
	}
	
	@Override
	public ETOutlinesGridViewer getViewer() {
		return outlinesGridViewer;
	}

	@Override
	protected void setAllChecked(boolean checkValue) {
		// Check all and uncheck all act only on the Enabled column; the drop flags change through
		// dropAll and dropNone.
		this.outlinesGridViewer.setAllEnabledState(checkValue);	
	}

	@Override
	protected boolean canExecute() {
		
		// Execution is offered only when getModelItemCount reports at least one item.
		if (getModelItemCount() > 0) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected String getExecutionScript() {
		// No script is produced; execute applies the changes directly through
		// ETOutlineDatabaseManager.
		return null;
	}

	@Override
	protected String getLabelForApplyWizard() {
		return null;
	}
	
	
	@Override
	protected String getLabelForCheckAll() {
		return ETMessages.OutlinesAction_0;
	}
	
	@Override
	protected String getLabelForUncheckAll() {
		return ETMessages.OutlinesAction_1;

	}

	@Override
	protected String getLabelForApplyWizardPage() {
		return null;
	}

	@Override
	protected String getLabelForApplyWizardPageDescription() {
		return null;
	}

	
}
