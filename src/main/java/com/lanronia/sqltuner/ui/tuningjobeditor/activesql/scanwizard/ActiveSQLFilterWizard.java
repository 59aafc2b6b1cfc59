/*
 * Two-page wizard: the first page collects filter settings, and the second lets the user choose
 * statements from the collected statistics. It holds the datasource and one ActiveSQLTabModel,
 * which both pages reach through getCurrentDatasource and getActiveSQLTabModel. When page one is
 * left, handlePageChanging stores that page's statistics info and re-runs the query on page two
 * only if the filters changed. Finishing saves page-one settings and then notifies registered
 * listeners, which can read the checked statements through getSelectedSGAStmts. init uses page1,
 * so addPages must have run first.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ActiveSQLTabModel;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.ISGAFilterWizardFinishedListener;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ActiveSQLFilterWizard extends Wizard implements IWizard, IPageChangingListener {
	
	/**
	 * Keys for filter values stored in the wizard's dialog-settings section.
	 */
	public static final String SCHEMA_NAME = "SCHEMA_NAME"; //$NON-NLS-1$
	public static final String USER_NAME = "USER_NAME"; //$NON-NLS-1$
	public static final String MODULE = "MODULE"; //$NON-NLS-1$
	public static final String SERVICE = "SERVICE"; //$NON-NLS-1$
	public static final String ACTION = "ACTION"; //$NON-NLS-1$
	public static final String MAX_RETRIEVED_QUERIES = "MAX_RETRIEVED_QUERIES"; //$NON-NLS-1$
	public static final String SORT_BY_METRIC = "SORT_BY_METRIC"; //$NON-NLS-1$
	
	private static final String ASFWP1 = "ActiveSQLFilterWizardPage1"; 
	
	private ActiveSQLFilterPage1 page1;
	private ActiveSQLFilterPage2 page2;
	
	private ActiveSQLTabModel activeSQLTabModel;
	private IETDatasource currentDatasource;
	/**
	 * Listeners are notified in the order they were added.
	 */
	private Collection<ISGAFilterWizardFinishedListener> wizardFinishedChangedListeners = new LinkedList<ISGAFilterWizardFinishedListener>();
	

	/**
	 * Constructor 
	 * @param currentDatasource
	 */
	public ActiveSQLFilterWizard(IETDatasource currentDatasource){ 
		super();
		
		setWindowTitle(ETMessages.ActiveSQLFilterWizard_0);
		setDefaultPageImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.ACTIVESQL_WIZARD));
		
		this.currentDatasource = currentDatasource;
		activeSQLTabModel = new ActiveSQLTabModel();
		
		//default values are set when the settings section doesn't exist yet
		IDialogSettings workbenchSettings = SQLTunerUIPlugin.getDefault().getDialogSettings();
		// Defaults are written only when the section does not exist yet, so later runs keep the
		// stored values. A first run starts with empty filters, 10 queries and CPU_TIME ordering.
		IDialogSettings section = workbenchSettings.getSection(ASFWP1);
		if (section == null)
		{
			section = workbenchSettings.addNewSection(ASFWP1);
			section.put(SCHEMA_NAME, ""); //$NON-NLS-1$
			section.put(USER_NAME, ""); //$NON-NLS-1$
			section.put(SERVICE, ""); //$NON-NLS-1$
			section.put(MODULE, ""); //$NON-NLS-1$
			section.put(ACTION, ""); //$NON-NLS-1$
			section.put(MAX_RETRIEVED_QUERIES, 10);
			section.put(SORT_BY_METRIC, EnumMetrics.CPU_TIME.name());
		}
		
		
		setDialogSettings(section);
	}
		
	
	/**
	 * Fixed flow: page1 leads to page2, and any other page has no next page.
	 */
	public IWizardPage getNextPage(IWizardPage page){
		if(page.equals(page1)){
			return page2;
		}
		else{
			return null;
		}
	}

	
	public void addPages() 
	{
		page1 = new ActiveSQLFilterPage1("page1", ETMessages.ActiveSQLFilterWizard_1, ETMessages.ActiveSQLFilterWizard_2); //$NON-NLS-1$ 
		page2 = new ActiveSQLFilterPage2("page2", ETMessages.ActiveSQLFilterWizard_3, ETMessages.ActiveSQLFilterWizard_4); //$NON-NLS-1$
		
		addPage(page1);
		addPage(page2);		
	}
	
    
	@Override
	public boolean performFinish() {
		// Settings are saved before listeners run, so the stored filters are current when
		// listeners react.
		page1.saveSettings();
		notifyWizardFinishedChangedListeners();
		return true;
	}
	
	
	private void notifyWizardFinishedChangedListeners(){
		for (ISGAFilterWizardFinishedListener listener: wizardFinishedChangedListeners){
			listener.wizardFinished();
		}
	}

	public void addWizardFinishedListener(ISGAFilterWizardFinishedListener wizardFinishedChangedListener) {
		wizardFinishedChangedListeners.add(wizardFinishedChangedListener);
	}

	public IETDatasource getCurrentDatasource() {
		return currentDatasource;
	}


	public void handlePageChanging(PageChangingEvent event) 
	{
		// Acts only when page one is being left; the statistics info is stored before the query
		// can run.
		if(event.getCurrentPage().equals(page1)){
			page1.populateStatististicsInfo();
			if(page1.isFiltersChanged()){
				page2.executeStatisticsQuery();
				// Clearing the flag means leaving page one again without edits does not re-run the
				// query.
				page1.setFiltersChanged(false);
			}
		}
	}
	
	/**
	 * Relies on page1 having been created by addPages.
	 */
	public void init(){
		//set advanced filters from preference store to page1
		page1.setAdvancedFilters();
	}
	
	@Override
	public boolean canFinish(){
		// Finishing also needs page two to have at least one checked row.
		if(super.canFinish()){
			if(page2.isPageComplete()){
				return true;
			}
		}
		return false;
	}

	public ActiveSQLTabModel getActiveSQLTabModel() {
		return activeSQLTabModel;
	}
	
	public void setActiveSQLTabModel(ActiveSQLTabModel activeSQLTabModel) {
		this.activeSQLTabModel = activeSQLTabModel;
	}
	
	/**
	 * Returns the checked rows in grid order.
	 */
	public List<SGAStatistics> getSelectedSGAStmts(){
		return page2.getSGAStatements();
	}
    
}
