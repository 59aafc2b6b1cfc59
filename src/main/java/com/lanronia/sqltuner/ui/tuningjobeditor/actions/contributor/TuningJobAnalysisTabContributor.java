/*
 * Supplies the toolbar and the help action for the Analysis tab of the tuning job editor. The
 * toolbar gets group separators for report and help entries and a report button wired to the
 * Results page, so reports generated from this tab use the Results page's filters. The help action
 * opens the analysis help topic only while the active editor is a tuning job editor showing the
 * Analysis page.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Action contributor class for registering the actions for the Tuning jobs tree in the Analysis page.
 */
public class TuningJobAnalysisTabContributor implements TuningJobTabContributor {
	
	public static final String GROUP_HELP = "helpGroup"; //$NON-NLS-1$
	public static final String GROUP_REPORT = "reportGroup"; //$NON-NLS-1$
		
	public TuningJobAnalysisTabContributor() {
		
	}
	
	public Action createHelpAction() {
		Action action = new Action("help") { //$NON-NLS-1$
			public void run() {			 			
				 BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					 public void run() {
						 // Resolves the editor at run time instead of binding one at creation, so
						 // the same action follows whichever editor is active when it is clicked.
						 IEditorPart editor = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();				 
						 if (editor != null) {
							 if (editor instanceof ETTuningJobEditor) {
								 IFormPage part = ((ETTuningJobEditor)editor).getActivePageInstance();
								 // On any other active page the click does nothing.
								 if (part.getId().equals("com.lanronia.sqltuner.ui.tuningjobeditor.analysisPage")) { //$NON-NLS-1$
									 PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.lanronia.sqltuner.help.tuner_job_analysis_tab"); //$NON-NLS-1$
								 }
							 }
						 }
					}					
				});		
			}
		};
		return action;
	}
	
	public void populateToolBar(IToolBarManager toolBarManager, IFormPage editorPage) {
		
		ETTuningJobEditorAnalysisPage analysisPage = (ETTuningJobEditorAnalysisPage)editorPage;
		// Looks up the Results page by its id through the shared editor, because the report item
		// needs that page and not the analysis page.
		ETTuningJobEditorResultsPage resultsPage = (ETTuningJobEditorResultsPage)analysisPage.getEditor().findPage(TuningJobTabContributor.DEFAULT_PAGE);
		ETTuningJobEditor editor = resultsPage.getEditor();
				
		toolBarManager.add(new Separator(GROUP_REPORT));		
		GenerateReportContributionItem reportCI = new GenerateReportContributionItem(editor.getTuningJobManager(),resultsPage);
		toolBarManager.add(reportCI);
		// Marks the group where the editor contributor appends its help action.
		toolBarManager.add(new Separator(GROUP_HELP));
	}
}
