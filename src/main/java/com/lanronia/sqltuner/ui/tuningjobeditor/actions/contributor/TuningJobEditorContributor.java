package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * Action contributor class for the TuningJobEditor.
 * It contributes common actions for all tabs in the editor and invokes actions
 * contribution specific to each tab
 */
public class TuningJobEditorContributor extends MultiPageEditorActionBarContributor {

	// active forms page
    private IEditorPart activePage;
    private IEditorPart activeEditor;
    
	public static final String GROUP_HELP = "helpGroup"; //$NON-NLS-1$
	public static final String HELP_ACTION_ID = "help"; //$NON-NLS-1$
		
	/**
	 * Nothing is contributed until either a page or an editor has been set.
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		if( (null == activePage) && (null == activeEditor)) {
			return;
		}
				
		TuningJobTabContributor contributor = null;
		IFormPage page;
		// A page given through setActivePage takes priority, and its contributor is chosen by its
		// editor site id. Otherwise the editor's selected page is used, or the results page as
		// fallback, and the contributor is chosen by page id.
		if (activePage != null) {
			page = (IFormPage)activePage;
			contributor = TuningJobTabContributorFactory.createTabContributor(activePage.getEditorSite().getId());
		} else {
			FormEditor editor = (FormEditor)activeEditor;
			//find the default active page
			page = (FormPage)editor.getSelectedPage();
			if (page == null) {
				//use the default page instead
				page = editor.findPage(TuningJobTabContributor.DEFAULT_PAGE);
			}
			contributor = TuningJobTabContributorFactory.createTabContributor(page.getId());
		}
		
		if (page != null) {
			contributor.populateToolBar(toolBarManager, page);
		}
		
		// Help is added after the tab's own items, so it ends up last in the toolbar.
		Action helpAction = contributor.createHelpAction();
		helpAction.setToolTipText(Messages.TuningJobEditorContributor_0);
		helpAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_HELP_CONTENTS"));
		toolBarManager.add(new Separator(GROUP_HELP));
		toolBarManager.appendToGroup(GROUP_HELP, helpAction);
		
		// Assumes the concrete ToolBarManager. update(true) forces the items to be created, and
		// copying the parent's cursor makes the toolbar show the same cursor as its surroundings.
		ToolBarManager tbm = (ToolBarManager) toolBarManager;
		tbm.update(true);
		tbm.getControl().setCursor(tbm.getControl().getParent().getCursor());
		
	}

	/**
	 * This method returns the IAction reference of the actionID on which the operation needs to be done
	 * from the  editorPart's toolbar.
	 * @param editorPart
	 * @param actionID
	 * @return the matching action, or null if none is found
	 */
	public IAction getAction(IEditorPart editorPart, String actionID) {
		// editorPart must be an ETTuningJobEditor, or this cast throws ClassCastException.
		ETTuningJobEditor editor = (ETTuningJobEditor) editorPart;
		IFormPage activePage = editor.getActivePageInstance();
		IAction action = null;

		if ((activePage != null) && (activePage.isActive())) {
			IManagedForm managedForm = activePage.getManagedForm();
			ScrolledForm form = managedForm.getForm();
			IToolBarManager toolBarManager = form.getToolBarManager();
			
			// Returns the first item whose id matches and that wraps an action. Items with a null
			// id, or matching items of another kind, are skipped.
			for (IContributionItem item : toolBarManager.getItems()) {
				if (item.getId() != null) {
					if (item.getId().equals(actionID)) {
						if (item instanceof ActionContributionItem) {
							ActionContributionItem actionItem = (ActionContributionItem) item;
							action = actionItem.getAction();
							break;
						}
					}
				}
			}
		}
		return action;
	}

	/**
	 * This method sets enabled state for the actionID of the editorPart's toolbar. 
	 * @param editorPart
	 * @param actionID
	 * @param isEnabled
	 */
	public void setEnabled(IEditorPart editorPart, String actionID, boolean isEnabled) {
		ETTuningJobEditor editor = (ETTuningJobEditor) editorPart;
		IFormPage activePage = editor.getActivePageInstance();
		// Does nothing when the active page is missing or inactive, or when no action has the
		// given id.
		if ((activePage != null) && (activePage.isActive())) {
			IAction action = this.getAction(editor, actionID);
			if (action != null) {
				action.setEnabled(isEnabled);
			}
		}
	}
	
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		activeEditor = part;
	}	
	/**
	 * TuningJobEditor tab's sets its reference to the global page reference maintained
	 * in this class and delegates the request for contributing actions it's toolbar
	 * to this class.
	 * 
	 * @param activeEditor 
	 */
	public void setActivePage(IEditorPart activeEditor) {
		// The parameter is the form page, despite its name. It takes priority over the active
		// editor in contributeToToolBar.
		this.activePage = activeEditor;
	}	
}
