package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.BaseGridViewer;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.SummaryBaseGridViewer;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * Abstract class for all actions in the tuning job editor's menu bar.
 */
public abstract class TuningJobAction extends Action {

	/**
	 * Fixed for the action's lifetime; every lookup below goes through this editor.
	 */
	private final ETTuningJobEditor tuningJobEditor;
	
	/**
	 * Set from outside; stays null until setSelection is called.
	 */
	private List<ETTuningCase> selection;
	
	/**
	 * Create the tuning job action.
	 * @param tuningJobEditor the tuning job editor.
	 */
	public TuningJobAction(ETTuningJobEditor tuningJobEditor) {
		this.tuningJobEditor = tuningJobEditor;
	}

	/**
	 * Create the tuning job action with the specified text.
	 * @param tuningJobEditor the tuning job editor.
	 * @param text the action text.
	 */
	public TuningJobAction(ETTuningJobEditor tuningJobEditor, String text) {
		super(text);
		this.tuningJobEditor = tuningJobEditor;
	}

	/**
	 * Get the tuning job editor.
	 * 
	 * @return ETTuningJobEditor .
	 */
	protected ETTuningJobEditor getTuningJobEditor() {
		return this.tuningJobEditor;
	}

	/**
	 * Get the tuning job editor's Results page.
	 * 
	 * @return ETTuningJobEditorResultsPage .
	 */
	protected ETTuningJobEditorResultsPage getResultsPage() {
		// Callers treat a null result as meaning there is no results page.
		return (ETTuningJobEditorResultsPage)this.tuningJobEditor.findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage");
	}

	/**
	 * Get the grid viewer of the tuning job editor's results page.
	 * 
	 * @return BaseGridViewer .
	 */
	protected BaseGridViewer getGridViewer() {
		ETTuningJobEditorResultsPage resultsPage = getResultsPage();
		// Returns null when the editor has no results page.
		return resultsPage != null ? resultsPage.getCasesGridViewer() : null;
	}
	
	/**
	 * 
	 * @return List<ETTuningCase> .
	 */
	public List<ETTuningCase> getSelection() {
		return selection;
	}

	/**
	 * 
	 * @param selection
	 */
	public void setSelection(List<ETTuningCase> selection) {
		this.selection = selection;
	}
	
	/**
	 * Refresh the cases and summary grid viewers if they are non-<code>null</code>.
	 */
	public void refresh() {
		
		// Each viewer is refreshed on its own, so a missing page or viewer is simply skipped.
		ETTuningJobEditorResultsPage resultsPage = getResultsPage();	
		
		ETTuningResultsGridViewer resultViewer = resultsPage != null ? resultsPage.getCasesGridViewer() : null;
		SummaryBaseGridViewer summaryViewer = resultsPage != null ? resultsPage.getSummaryBaseGridViewer() : null;
		
		if (resultViewer != null){
			resultViewer.refresh();
		}
		if (summaryViewer != null){
			summaryViewer.refresh();
		}
	}
	
	/**
	 * Get the datasource.
	 * @return datasource object
	 */
	protected IETDatasource getDatasource() {
		// A null ID yields a null datasource without asking the configuration manager.
		return getDatasourceID() == null ? null : ETConfigurationManager.getDatasourcebyID(getDatasourceID());
	}

	/**
	 * 
	 * @return id of the tuning job's datasource
	 */
	protected String getDatasourceID() {
		// Read from the job manager on every call rather than cached.
		return this.tuningJobEditor.getTuningJobManager().getDatasourceID();
	}

}
