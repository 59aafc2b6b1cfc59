/*
 * Supplies the toolbar and the help action for the Results tab of the tuning job editor.
 * populateToolBar adds, in order, a drop-down for adding tuning cases, the bind-variables editor
 * action and the delete-cases action, then a report group with the report button, then an empty
 * help group. Clicking the drop-down's body runs the ad hoc SQL action. Clicking its arrow opens a
 * newly built menu of add actions, with an SGA scan entry only when the active editor's data
 * source is an Oracle server. The add actions are kept in fields so that the drop-down's listener,
 * which runs later, can reach them.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddDatabaseObjectAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddSQLFileAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddSQLTextAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.DeleteCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.OpenBindVariablesEditorAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ScanSGAAction;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Action contributor class for registering the actions for the Tuning jobs tree in the Results page.
 */
public class TuningJobResultsTabContributor implements TuningJobTabContributor {

	/**
	 * Indexes passed to ActionContributionItem.fill for the drop-down menu. JFace inserts at the
	 * given index only when it is zero or more and appends otherwise. So the ad hoc entry goes
	 * first in the empty menu, each negative value simply appends, and the menu order follows the
	 * order of the calls.
	 */
	private static final int AD_HOC_SQL_ITEM = 0;
	private static final int DATABSE_OBJECT_ITEM = -1;
	private static final int WORKSPACE_FILE_ITEM = -2;
	private static final int FILE_SYSTEM_ITEM = -3;
	private static final int SCAN_SGA_ITEM = -4;

	public static final String GROUP_VIEW = "treeGroup"; //$NON-NLS-1$
	public static final String GROUP_TUNING_CASE = "tuningCaseGroup"; //$NON-NLS-1$
	public static final String GROUP_HELP = "helpGroup"; //$NON-NLS-1$
	public static final String GROUP_REPORT = "reportGroup"; //$NON-NLS-1$

	public static final String FILTER_CASES_ACTION_ID = "filterBestCases"; //$NON-NLS-1$
	public static final String CHECKALL_ACTION_ID = "checkAll"; //$NON-NLS-1$
	public static final String UNCHECKALL_ACTION_ID = "uncheckAll"; //$NON-NLS-1$
	public static final String CLEAR_EXEC_RESULTS_ACTION_ID = "clearExecutionResults";//$NON-NLS-1$
	public static final String DELETE_CASES_ACTION_ID = "deleteCases"; //$NON-NLS-1$
	
	/**
	 * Set each time contributeAddCasesMenuItem runs, so they belong to the most recently built
	 * toolbar.
	 */
	private IAction addAdHocSQLAction;
	private IAction addDatabaseObjectsAction;
	private IAction addSQLFileFromWorkspaceAction;
	private IAction addSQLFileFromFileSystemAction;
	/**
	 * Stays null until the drop-down first opens against an Oracle data source, then is reused for
	 * later menus.
	 */
	private IAction addScanSGAAction;

	public Action createHelpAction() {
		Action action = new Action("help") { //$NON-NLS-1$
			public void run() {			 			
				 // Shows a busy cursor while the help lookup and display run.
				 BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					 public void run() {
						 IEditorPart editor = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();				 
						 if (editor != null) {
							 if (editor instanceof ETTuningJobEditor) {
								 IFormPage part = ((ETTuningJobEditor)editor).getActivePageInstance();
								 // Only the Results page, identified by DEFAULT_PAGE, opens this
								 // help topic; on any other page the click does nothing.
								 if (part.getId().equals(TuningJobTabContributor.DEFAULT_PAGE)) {
									 PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.lanronia.sqltuner.help.tuner_editor_generated_cases_tab"); //$NON-NLS-1$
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
		
		ETTuningJobEditorResultsPage resultsPage = (ETTuningJobEditorResultsPage)editorPage;
		ETTuningJobEditor editor = resultsPage.getEditor();
		
		// Enabled only when the job already has root cases at the moment the toolbar is populated.
		IAction openBindVariablesEditor = new OpenBindVariablesEditorAction(editor);
		openBindVariablesEditor.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.BIND_VAR));
		openBindVariablesEditor.setToolTipText(Messages.TuningJobResultsTabContributor_7);
		openBindVariablesEditor.setText(Messages.TuningJobResultsTabContributor_7);
		openBindVariablesEditor.setEnabled(!editor.getTuningJobManager().getRootCases().isEmpty());
		
		// Items appear in the order they are added, so the add-cases drop-down is leftmost.
		toolBarManager.add(contributeAddCasesMenuItem(editor));
		toolBarManager.add(openBindVariablesEditor);
		toolBarManager.add(new DeleteCasesAction(editor));
		
		toolBarManager.add(new Separator(GROUP_REPORT));		
		// Report button that its own job listener disables while a tuning data job runs.
		GenerateReportContributionItem reportCI = new GenerateReportContributionItem(editor.getTuningJobManager(),resultsPage);
		toolBarManager.add(reportCI);
		
		toolBarManager.add(new Separator(GROUP_HELP));		
	}

	/**
	 * Answers from the editor currently active in the workbench, not from the editor this toolbar
	 * belongs to. Returns false when that editor is not a tuning job editor, has no data source
	 * id, or has an id that matches no configured data source.
	 */
	private boolean isServerTypeOracle() {
		boolean isOracle = false;
		IEditorPart editorPart = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();				 
		if (editorPart instanceof ETTuningJobEditor) {			
			ETTuningJobEditor tuningJobEditor = (ETTuningJobEditor)editorPart;
			String dataSourceID = tuningJobEditor.getTuningJobManager().getDatasourceID();
			if (dataSourceID != null) {
				IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(dataSourceID);
				if (datasource != null) {
					isOracle = datasource.getServerType().equals(EnumServerType.ORACLE);
				}
			}
		}
		return isOracle;
	}
	
	/**
	 * Contributes the action items for the add cases drop down menu item
	 * 
	 * @return IContributionItem
	 */
	private IContributionItem contributeAddCasesMenuItem(final ETTuningJobEditor tuningJobEditor) {
		// The four actions that always appear are created up front; the SGA action waits until the
		// menu is opened for an Oracle source.
		final ETTuningJobEditor editor = tuningJobEditor;
		addAdHocSQLAction = createAdHocSQLAction(editor);
		addDatabaseObjectsAction = createAddDatabaseObjectsAction(editor);		
		addSQLFileFromWorkspaceAction = createAddASQLFileFromWorkspaceAction(editor);
		addSQLFileFromFileSystemAction = createAddASQLFileFromFileSystemAction(editor);
		
		IContributionItem addCasesMenuItem = new ContributionItem() {
			@Override
			public void fill(final ToolBar parent, int index) {
				// DROP_DOWN gives the item a separate arrow; a selection event carries SWT.ARROW
				// in its detail field when the arrow was hit.
				final ToolItem toolItem = new ToolItem(parent, SWT.DROP_DOWN);
				toolItem.setToolTipText(Messages.TuningJobResultsTabContributor_1);
				
				// Created on each fill call and freed by the dispose listener below when the tool
				// item goes away.
				Image toolItemImage = ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.GENERAL_SQL).createImage();
				toolItem.setImage(toolItemImage);					
				
				toolItem.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// A new menu is built on every arrow click and thrown away once it is
						// hidden.
						if (event.detail == SWT.ARROW) {
							// user clicked the arrow
							final Menu menu = new Menu(parent);
							menu.addListener(SWT.Hide, new Listener() {
								public void handleEvent(Event hideEvent) {
									// Deferred so that a chosen entry still receives its selection.
									parent.getDisplay().asyncExec(new Runnable() {
										public void run() {
											if (!menu.isDisposed()) {
												menu.dispose();
											}
										}
									});
								}
							});
							ActionContributionItem item = new ActionContributionItem(addAdHocSQLAction);
							item.fill(menu, AD_HOC_SQL_ITEM);
	
							item = new ActionContributionItem(addDatabaseObjectsAction);
							item.fill(menu, DATABSE_OBJECT_ITEM);
	
							item = new ActionContributionItem(addSQLFileFromWorkspaceAction);
							item.fill(menu, WORKSPACE_FILE_ITEM);
	
							item = new ActionContributionItem(addSQLFileFromFileSystemAction);
							item.fill(menu, FILE_SYSTEM_ITEM);
	
							// Checked on every arrow click, so switching the active editor or its
							// data source changes whether the SGA entry appears.
							if(isServerTypeOracle()){
								if(addScanSGAAction == null) {
									addScanSGAAction = createScanSGAAction(editor);
								   }
								 item = new ActionContributionItem(addScanSGAAction);
								 item.fill(menu, SCAN_SGA_ITEM);
								}
							
							// get toolitem bounds
							Rectangle rect = toolItem.getBounds();
							// convert toolitem bounds to display coordinates
							Point pp = parent.toDisplay(rect.x, rect.y + rect.height);
							// The tool item's bounds are relative to the toolbar. Converting its
							// bottom-left corner to display coordinates places the menu just below
							// the button. For bounds x=40, y=0, height=22, the menu opens at the
							// toolbar's display origin plus (40, 22).
							menu.setLocation(pp);
							menu.setVisible(true);
						} else {
							// user clicked on the tool item
							addAdHocSQLAction.run();
						}
					}
				});
				
				toolItem.addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						// These checks skip an image that is missing or already freed.
						if (toolItemImage != null) {
							if (!toolItemImage.isDisposed()) {
								toolItemImage.dispose();
							}
						}						
					}
				});
			}

		};
		return addCasesMenuItem;
	}
	
	/**
	 * Each factory wraps an add action with its menu icon and uses the same message for both
	 * tooltip and menu text.
	 */
	private IAction createAdHocSQLAction(ETTuningJobEditor tuningJobEditor) {
		IAction action = new AddSQLTextAction(tuningJobEditor);
		action.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.GENERAL_SQL));
		action.setToolTipText(Messages.TuningJobResultsTabContributor_1);
		action.setText(Messages.TuningJobResultsTabContributor_1);
		return action;		
	}
	
	private IAction createAddDatabaseObjectsAction(ETTuningJobEditor tuningJobEditor) {
		IAction action = new AddDatabaseObjectAction(tuningJobEditor);
		action.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.DATABASE));
		action.setToolTipText( Messages.TuningJobResultsTabContributor_2);
		action.setText(Messages.TuningJobResultsTabContributor_2);
		return action;		
	}
	
	/**
	 * Both file actions share the SQL editor icon and differ only in the file source type passed
	 * to AddSQLFileAction: workspace here, file system below.
	 */
	private IAction createAddASQLFileFromWorkspaceAction(ETTuningJobEditor tuningJobEditor) {
		IAction action = new AddSQLFileAction(tuningJobEditor, AddSQLFileAction.EnumSQLFileType.WORKSPACE);
		action.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.SQL_EDITOR));
		action.setToolTipText(Messages.TuningJobResultsTabContributor_3);
		action.setText(Messages.TuningJobResultsTabContributor_3);
		return action;		
	}
	
	private IAction createAddASQLFileFromFileSystemAction(ETTuningJobEditor tuningJobEditor) {
		IAction action = new AddSQLFileAction(tuningJobEditor, AddSQLFileAction.EnumSQLFileType.FILE_SYSTEM);
		action.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.SQL_EDITOR));
		action.setToolTipText(Messages.TuningJobResultsTabContributor_0);
		action.setText(Messages.TuningJobResultsTabContributor_0);
		return action;		
	}
	
	/**
	 * Created lazily from the drop-down listener, and only for Oracle data sources.
	 */
	private IAction createScanSGAAction(ETTuningJobEditor tuningJobEditor) {
		IAction action = new ScanSGAAction(tuningJobEditor);
		action.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.ACTIVESQL));
		action.setToolTipText(Messages.TuningJobResultsTabContributor_4);
		action.setText(Messages.TuningJobResultsTabContributor_4);
		return action;		
	}
	
}
