/*
 * Puts a push button on an editor toolbar that generates a tuning-job report, and keeps that
 * button disabled while a tuning data job runs. The constructor subscribes this item to the job
 * manager's status notifications, and fill then builds the button from the report action's image
 * and tooltip. Each click reads the results page's current filter categories, the analysis page's
 * viewer creator and the editor title, and hands them to the report action. Job start and finish
 * notifications toggle the button on the UI thread.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

import com.lanronia.diagram.ui.editor.GraphicalViewerCreator;
import com.lanronia.sqltuner.core.tuningjob.ITuningDataJobsListener;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.reporting.actions.TuningJobReportAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;

import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class GenerateReportContributionItem extends ContributionItem implements ITuningDataJobsListener {

	/**
	 * Created in fill and read by both job notifications to change its enabled state.
	 */
	private ToolItem toolItem;
	private ETTuningJobManager tuningJobManager;
	/**
	 * Read again from the page on every click, so a report uses the filters in force at that
	 * moment.
	 */
	private List<EnumTuningCaseCategory>  filters;
	private GraphicalViewerCreator graphicalViewer;
	private ETTuningJobEditorResultsPage tuningJobeditorPage;
	
	public GenerateReportContributionItem(ETTuningJobManager tuningJobManager, ETTuningJobEditorResultsPage tuningJobeditorPage) {
		this.tuningJobManager = tuningJobManager;
		this.tuningJobeditorPage = tuningJobeditorPage;
		// Subscribes this item so that job start and finish calls reach notifyJobStarted and
		// notifyJobDone.
		this.tuningJobManager.getTuningDataJobsManager().registerJobStatusListener(this);
	}

	public void fill(final ToolBar parent, int index) {
    	final TuningJobReportAction reportAction = new TuningJobReportAction(tuningJobManager, tuningJobeditorPage);
    	toolItem = new ToolItem(parent, SWT.PUSH);
    	// This item creates and owns the image, so the dispose listener below frees it together
    	// with the tool item.
    	final Image image = reportAction.getImageDescriptor().createImage();
    	toolItem.setImage(image);
    	toolItem.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
            	image.dispose();
            }
        });
    	toolItem.setToolTipText(reportAction.getToolTipText());
    	toolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	
    			filters = tuningJobeditorPage.getCoreFilterCategories();
    			graphicalViewer = tuningJobeditorPage.getAnalysisPage().getViewerCreator();
            	reportAction.run(filters, graphicalViewer, tuningJobeditorPage.getEditor().getTitle());
            }
        });
    }

	@Override
	public void notifyJobDone(TuningDataJobTypeEnum jobType) {
		// Notifications may come from the thread running the job. asyncExec moves the widget
		// update onto the UI thread, where SWT requires it. The disposed check covers a toolbar
		// closed before the runnable executes.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!toolItem.isDisposed()) {
					toolItem.setEnabled(true);
				}
			}

		});
	}

	@Override
	public void notifyJobStarted(TuningDataJobTypeEnum jobType) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!toolItem.isDisposed()) {
					toolItem.setEnabled(false);
				}
			}

		});		
	}

}
