package com.lanronia.sqltuner.ui.tuningjobeditor.planguides;

import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.planguides.IPlanGuidesListener;
import com.lanronia.sqltuner.core.planguides.PlanGuidesManager;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.CreateStoredPlanGuideAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.PopulatePlanGuidesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.BaseAnalysisTab;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * The class for representing the Plan guides tab.
 */
public class PlanGuidesTab extends BaseAnalysisTab implements IPlanGuidesListener {

    // ///////////////////
    // Instance fields //
    // ///////////////////

    private ETPlanGuidesGridViewer planguideGridViewer;

    /**
     * Field initializers run after the superclass constructor, so analysisPage must already be set
     * by super(...). The manager starts on the case selected at construction time and is
     * re-pointed in setInput and before applying.
     */
    private PlanGuidesManager planGuideManager = new PlanGuidesManager(analysisPage.
            getTuningJobManager(), analysisPage.getSelectedTuningCase(), analysisPage);

    /**
     * Starts false and is reset to false whenever a refresh job finishes. canExecute requires it
     * to be true, so execute stays disabled until something sets it.
     */
    private boolean changed;

    // ///////////////////////////////////////
    // Construction, disposal and listeners //
    // ///////////////////////////////////////

    /**
     * Constructor.
     * 
     * @param tuningJobEditorAnalysisPage
     *            The analysis tab page
     */
    public PlanGuidesTab(final ETTuningJobEditorAnalysisPage tuningJobEditorAnalysisPage) {
        super(tuningJobEditorAnalysisPage);
    	// The listener is removed again when the grid is disposed.
    	planGuideManager.addPlanGuideListener(this);
    }

    // ////////////////////
    // Override methods //
    // ////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanronia.sqltuner.ui.tuningjobeditor.analysis.BaseAnalysisTab#
     * createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public Composite createContents(final Composite parent) {
        final String description = ETMessages.PlanguideTab_0;
        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final Label desc = new Label(comp, SWT.NONE);
        desc.setText(description);
        desc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        adapt(desc);

        createButtons(comp);
        createViewer(comp);

        // update the actions state
        updateActions();

        // setup help
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(comp, "com.lanronia.sqltuner.help.tuner_editor_planguides_tab"); //$NON-NLS-1$

        return comp;
    }

    /**
     * Create Viewer.
     * 
     * @param comp
     *            the parent control
     */
    private void createViewer(final Composite comp) {
    	
    	// SWT.MULTI allows several rows to be selected. Edit and copy-selection both work on the
    	// whole selection.
    	planguideGridViewer = new ETPlanGuidesGridViewer(this, comp, SWT.BORDER
                | SWT.H_SCROLL | SWT.V_SCROLL  
                | SWT.MULTI | SWT.DOUBLE_BUFFERED);

        analysisPage.getToolkit().adapt(planguideGridViewer.getControl(), false, false);

        // edit the selected plan guides on double click
        planguideGridViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(final DoubleClickEvent event) {
                final ISelection selection = getViewer().getSelection();
                if (!selection.isEmpty()) {
                    edit();
                }
            }
        });

        // remove listener when dispose
        final PlanGuidesTab tab = this;
        planguideGridViewer.getGrid().addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                // Without this, the manager would keep calling back into a tab whose widgets are
                // gone.
                planGuideManager.removePlanGuideListener(tab);
            }
        });

        initContextMenu();

    }

    /**
     * apply the plan guides, with confirmation.
     */
    @Override
    protected void apply() {
    	final String message = ETMessages.PlanguideTab_UseStoredPlanguideMessage;
        final String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.CANCEL_LABEL};
        final MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), ETMessages.PlanguideTab_UseStoredPlanguideTitle,
                null, message, MessageDialog.QUESTION, buttons, 0);
        final int applyChanges = dialog.open();

        // Index 0 is the YES button. Cancel returns 1 and closing the dialog returns -1, and both
        // skip execution.
        if (applyChanges == 0) {
            execute();
        }        
      
    }

    /**
     * Execute (& continue) the plan guides.
     */
    @Override
    protected void execute() {
        // Job.NONE means the job is neither waiting nor running. Any other state means an earlier
        // apply is still pending, so a second one is ignored.
        if (executeJob != null && executeJob.getState() != Job.NONE) {
            return;
        }

        // create the background job to be run
        executeJob = new Job(ETMessages.PlanguideTab_4)
        { // update plan guides
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                updateActions(); // disable actions during execution
                monitor.beginTask(ETMessages.PlanguideTab_3, IProgressMonitor.UNKNOWN);


                // Cancellation is not checked while guides are processed. It only changes the
                // returned status afterwards.
                updatePlanGuides();
                

                // done
                monitor.done();
                updateActions(); // enable actions after execution
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }

                return Status.OK_STATUS;
            }

            /**
             * update plan guides with values on the plan guides grid.
             */
            private void updatePlanGuides() {
            	
            	// Re-point the manager at the case selected now, which may differ from the one it
            	// was built with.
            	planGuideManager.setTuningCase(analysisPage.getSelectedTuningCase());
                if (planguideGridViewer.getInput() != null) {
                    // The input is an Object[] because setInput passes toArray(). Dropped guides
                    // are dropped, and every other guide has its enabled state written back.
                    for (Object objPlanGuide : (Object[]) planguideGridViewer.getInput()) {
                        ETPlanGuide planGuide = (ETPlanGuide) objPlanGuide;
                        if (planGuide.isDropped()){
                        	planGuideManager.dropPlanGuide(planGuide);
                        }
                        else{
                        	planGuideManager.enableDisablePlanGuide(planGuide);

                        }
                    }
                }
                // Reload from the data source so the grid shows the applied state. That refresh
                // also clears the changed flag.
                update();
            }
        };

        executeJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void aboutToRun(final IJobChangeEvent event) {
                // While it runs, the job is registered under ANALYSIS with the data jobs manager.
                // done() unregisters it whatever the outcome.
                analysisPage
                        .getTuningJobManager()
                        .getTuningDataJobsManager()
                        .registerJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
            }

            @Override
            public void done(final IJobChangeEvent event) {
                analysisPage
                        .getTuningJobManager()
                        .getTuningDataJobsManager()
                        .unregisterJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
            }
        });

        // execute as executable job, will get run in background
        executeJob.schedule();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanronia.sqltuner.ui.tuningjobeditor.analysis.BaseAnalysisTab#
     * refresh ()
     */

    @Override
    public void refresh(final boolean connect, final boolean fullRefresh) {
        super.refresh(connect, fullRefresh);

        // if no connection, have to skip the refresh
        if (!isDatasourceConnected()) {
            return;
        }
        // The case is captured once so the job label and the loaded data refer to the same case,
        // even if the selection changes mid-run.
        final ETTuningCase tuningCase = analysisPage.getSelectedTuningCase();
        if (tuningCase == null) {
            return;
        }

        // create the background job to be run
        refreshJob = new Job(ETMessages.PlanguideTab_2) {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                updateActions(); // disable actions during refresh
                monitor.beginTask(ETMessages.PlanguideTab_1
                        + tuningCase.getName(), IProgressMonitor.UNKNOWN);

                populatePlanGuides(monitor);
                
                
                // done
                monitor.done();
                updateActions(); // enable actions after refresh
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }

                return Status.OK_STATUS;
            }

			private void populatePlanGuides(final IProgressMonitor monitor) {
				PopulatePlanGuidesAction populatePlanGuidesAction = new PopulatePlanGuidesAction(
						analysisPage.getEditor(), tuningCase, monitor);
				populatePlanGuidesAction.run();
				// Results are discarded if the job was cancelled or another case was selected
				// meanwhile. This keeps another case's plan guides from being shown.
				if (!monitor.isCanceled()
						&& analysisPage.getSelectedTuningCase() == tuningCase) {
					// The viewer may only be touched on the UI thread. syncExec blocks this
					// background job until the input is set.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							setInput(populatePlanGuidesAction
									.getPlanGuidesList());

						}

					});


				}
			}
        };

        refreshJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void aboutToRun(final IJobChangeEvent event) {
                analysisPage
                        .getTuningJobManager()
                        .getTuningDataJobsManager()
                        .registerJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
            }

            @Override
            public void done(final IJobChangeEvent event) {
                analysisPage
                        .getTuningJobManager()
                        .getTuningDataJobsManager()
                        .unregisterJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
                // Runs after every refresh, including cancelled ones, so a refresh always leaves
                // execute disabled.
                setIsChanged(false);
            }
        }

        );

        // execute as executable job, will get run in background
        refreshJob.schedule();

    }

    /**
     * Refreshes the list of Plan Guides on the UI thread by calling
     * refresh(false, true).
     */
    public void update() {
        // syncExec blocks the caller, such as the execute job's background thread, until the
        // refresh has been started on the UI thread.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                refresh(false, true);
            }
        });
    }

    public ETTuningCase getCurrentTuningCase() {
        return analysisPage.getSelectedTuningCase();
    }

    @Override
    protected void edit() {
    	final List<ETTuningCase> tuningCases = new ArrayList<ETTuningCase>();
        // The action always receives exactly one case, the currently selected one.
        tuningCases.add(analysisPage.getSelectedTuningCase());
        
        // Assumes the viewer's selection is always an IStructuredSelection.
        new CreateStoredPlanGuideAction(analysisPage.getEditor(), tuningCases,
                (IStructuredSelection) getViewer().getSelection(), this).run();
    }

    /**
     * Set the plan guides in the viewer.
     * 
     * @param planGuidesList
     *            the plan guides to set
     */
    public void setInput(List<ETPlanGuide> planGuidesList) {
        // The viewer is skipped once disposed, but the manager is still re-pointed at the current
        // case.
        if (!(planguideGridViewer.getControl().isDisposed())) {
            planguideGridViewer.setInput(planGuidesList.toArray());
        }

        planGuideManager.setTuningCase(getCurrentTuningCase());

    }

    /**
     * Override the default selection text contents to read the visible
     * columns of the selected grid rows.
     * 
     * @return the text contents of the selected items
     */
    @Override
    protected String getSelectionTextContent() {
        // Format: for each selected row, every visible column's text followed by a tab, then "\r".
        // For example, two visible columns "A" and "B" give "A\tB\t\r". Empty cells still get
        // their tab so columns stay aligned.
        String content = ""; //$NON-NLS-1$

        final ISelection selection = planguideGridViewer.getSelection();
        int columnCount = planguideGridViewer.getGrid().getColumnCount();
        // get the items in the table

        for (GridItem item : planguideGridViewer.getGrid().getItems()) {
            // need to get the data object to be able to get text for selected
            // rows.
            if (item.getData() != null && item.getData() instanceof ETPlanGuide) {
                // Assumes the viewer selection is a StructuredSelection. Rows are emitted in grid
                // order, not selection order.
                if (((StructuredSelection) selection).toList().contains(item.getData())) {
                    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                        // Only get column data for visible columns.
                        if (planguideGridViewer.getGrid().getColumn(columnIndex).isVisible()) {
                            if (item.getText(columnIndex).length() > 0) {
                                content = content + item.getText(columnIndex);
                            }
                            // columns are separated by tabs
                            content = content + "\t"; //$NON-NLS-1$
                        }
                    }
                    content = content + "\r"; //$NON-NLS-1$

                }
            }
        }
        return content;
    }

    /**
     * Returns if selected row(s) can be edited.
     * 
     * @return <code>true</code> if selected row(s) can be edited, otherwise
     *         <code>false</code>
     */
    @Override
    protected boolean canEdit() {
        // Every row is editable regardless of selection.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanronia.sqltuner.ui.tuningjobeditor.analysis.BaseAnalysisTab#
     * getViewer()
     */
    @Override
    public ETPlanGuidesGridViewer getViewer() {
        return planguideGridViewer;
    }

    /**
     * Sets all the rows to checked.
     * 
     * @param checkAll
     *            Set to <code>true</code> if all the rows are to be checked.
     *            Otherwise, all the rows will be unchecked.
     */
    @Override
    protected void setAllChecked(final boolean checkAll) {
        // to update the plan guides to either be enabled (true/checked) or
        // disabled (false.unchecked)
        planguideGridViewer.setAllEnabledState(checkAll);
    }

    /**
     * Method to enable the execute button
     */
    @Override
    protected boolean canExecute() {
        // enable the continue button if there are items in the table
        // and if the plan guides have changed and not applied yet
    	if (getModelItemCount() > 0 && isChanged())
        {
        	return true;
        }
        else
        	return false;
    }

    @Override
    protected String getLabelForCheckAll() {
        return ETMessages.PlanguideAction_0;
    }

    @Override
    protected String getLabelForUncheckAll() {
        return ETMessages.PlanguideAction_1;
    }

	@Override
	protected String getExecutionScript() {
		// These tabs have no script or apply wizard, so all four return null.
		return null;
	}

	@Override
	protected String getLabelForApplyWizard() {
		return null;
	}

	@Override
	protected String getLabelForApplyWizardPage() {
		return null;
	}

	@Override
	protected String getLabelForApplyWizardPageDescription() {
		return null;
	}
	
    public void setIsChanged(boolean isChanged)
    {
    	this.changed = isChanged;
    }

    public boolean isChanged()
    {
    	return this.changed;
    }
}
