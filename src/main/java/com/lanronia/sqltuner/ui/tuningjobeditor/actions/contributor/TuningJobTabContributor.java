package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Action contributor interface that needs to be implemented for each tab of the TuningJobEditor.
 */

public interface TuningJobTabContributor  {
	/**
	 * Id of the results page. It serves as the fallback page when no page is selected, and it is
	 * how the analysis tab finds the results page.
	 */
	public static final String DEFAULT_PAGE = "com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"; //$NON-NLS-1$
	Action createHelpAction();
	
	void populateToolBar(IToolBarManager toolBarManager, IFormPage editorPage);
}
