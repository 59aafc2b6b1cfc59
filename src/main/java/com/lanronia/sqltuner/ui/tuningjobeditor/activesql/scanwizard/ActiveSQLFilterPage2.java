/*
 * Second page of the active SQL filter wizard: shows the collected statement statistics in a
 * checkable grid and lets the user pick which statements to process. The wizard calls
 * executeStatisticsQuery when the user leaves the first page with changed filters. That call runs
 * the statistics operation in the wizard container, loads the model's statistics into the grid,
 * sorts by the chosen ordering metric and clears all checks. Select All, Deselect All and per-row
 * check events keep the static checkedItems count in step with the grid, and page completeness
 * follows that count. getSGAStatements reads the checked rows back for the wizard.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ActiveSQLTabModel;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.PopulateSGAStatisticsOperation;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ActiveSQLFilterPage2 extends WizardPage
{
	private static Log log;
		
	/**
	 * Grid showing one row per SGAStatistics, with a check box in column 0; its columns come from
	 * the metrics the server version supports.
	 */
	private ETTuningActiveSQLGridViewer sgaStatsGridViewer;
	
	private Button selectAllButton;
	private Button deselectAllButton;
	
	/**
	 * Set when the grid is built or when the query runs, and needed by getActiveSQLTabModel.
	 */
	private ActiveSQLFilterWizard activeSQLFilterWizard;
	
	//to keep track of number of checked items
	private static int checkedItems;
	
	static {
		log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ActiveSQLFilterPage2.class);
	}
	
	/**
	 * A null image is passed, so the wizard's default page image is used. The page starts
	 * incomplete because nothing is checked yet.
	 */
	protected ActiveSQLFilterPage2(String pageName, String title,
			String description) {
		super(pageName, title, null);
		setDescription(description);
		
		//initially page complete is set to false. When user selects any item, then its set to true.
		setPageComplete(false);
	}
	
	/**
	 * Builds the grid and the two buttons in a two-column composite, and wires the listeners that
	 * maintain checkedItems.
	 */
	private void createSGAStatiscsTblViewer(Composite parent)
	{
		
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));

		GridData gd = new GridData(SWT.FILL,SWT.FILL, true, true);
		// The grid spans both layout columns, so the buttons sit on their own row beneath it.
		gd.widthHint = 470;
		gd.horizontalSpan = 2;
		
		//creating grid viewer for statistics
		activeSQLFilterWizard = (ActiveSQLFilterWizard)getWizard();
		// The metric set depends on the datasource's server version, so the grid's columns can
		// differ between servers.
		EnumMetrics[] availableMetrics =  EnumMetrics.getAvailableMetrics(activeSQLFilterWizard.getCurrentDatasource().getServerVersionNumber());
		sgaStatsGridViewer = new ETTuningActiveSQLGridViewer(comp, Arrays.asList(availableMetrics ));		
		sgaStatsGridViewer.getControl().setLayoutData(gd);
		sgaStatsGridViewer.refresh();
		
		//Select All and Deselect All Buttons
	    selectAllButton = new Button(comp, SWT.NONE);
	    selectAllButton.setText(ETMessages.ActiveSQLFilterPage2_1);
	    deselectAllButton = new Button(comp, SWT.NONE);
	    deselectAllButton.setText(ETMessages.ActiveSQLFilterPage2_2);
	    initializeDialogUnits(selectAllButton);
	    initializeDialogUnits(deselectAllButton);
	    
	    // Both buttons get the same width: the larger of the standard dialog button width and each
	    // button's preferred width. For example, with 75 px standard and labels needing 60 and 90
	    // px, both buttons become 90 px.
	    int widthHint = convertHorizontalDLUsToPixels(
	            IDialogConstants.BUTTON_WIDTH);
	        Point minSize = selectAllButton.computeSize(SWT.DEFAULT,
	            SWT.DEFAULT, true);
	        int buttonsWidth = Math.max(widthHint, minSize.x);
	        minSize = deselectAllButton.computeSize(SWT.DEFAULT,
	            SWT.DEFAULT, true);
	        buttonsWidth = Math.max(buttonsWidth, minSize.x);
	        // Only the first button grabs horizontal space, which pushes the pair to the right
	        // edge.
	        gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
	    	gd.widthHint = buttonsWidth;
	    	selectAllButton.setLayoutData(gd);
	    
	    	gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
	    	gd.widthHint = buttonsWidth;
	    	deselectAllButton.setLayoutData(gd);
		
	    //Adding Listeners	
	    selectAllButton.addSelectionListener(new SelectionAdapter()
	    {
	    	 public void widgetSelected(SelectionEvent e)
	         {
	    		 // The count is reset and then raised once per row, so afterwards it equals the
	    		 // number of rows. On an empty grid it stays 0, and isPageComplete still reports
	    		 // false even though the flag is set to true.
	    		 checkedItems = 0;
	        	 for (GridItem item : sgaStatsGridViewer.getGrid().getItems()) 
		 		 {
	        		 ((SGAStatistics)(item.getData())).setSelected(true);
		 			 item.setChecked(0, true);
		 			 checkedItems++;
		 		 }
	        	 //set page complete to true, because user selected a query to process
			 	 setPageComplete(true);
	         }
	    });
	    
	    deselectAllButton.addSelectionListener(new SelectionAdapter()
	    {
	        public void widgetSelected(SelectionEvent e)
	        {
	        	//clear all the selections
	        	uncheckAll();
	        } 
	    });

	    // listen to checkbox events on items and keep the checked count up to date
	    sgaStatsGridViewer.getGrid().addListener(SWT.Selection, new Listener()
	   	{
	   		public void handleEvent(Event event)
	   		{
	   			// Only check-box toggles on a row change the count; ordinary row selection is
	   			// ignored.
	   			if (event.item instanceof GridItem && event.detail == SWT.CHECK)
	   			{					
	   				if(((GridItem)event.item).getChecked()){
	   					checkedItems++;
	   				}
	   				else{
	   					checkedItems--;
	   				}
	   				//set page complete to true, if at least one query is selected
	   				setPageComplete(checkedItems > 0);
	   			}
	   		}
	   	});
	    
	}
	
	/**
	 * Clears both the model's selected flag and the check box on every row, then zeroes the count
	 * so completeness matches the grid.
	 */
	private void uncheckAll(){
		
			for (GridItem item : sgaStatsGridViewer.getGrid().getItems()) 
	 		{
	 			((SGAStatistics)(item.getData())).setSelected(false);
	 			item.setChecked(0, false);
	 		}
			
			checkedItems = 0;
			setPageComplete(false);
	}
	
	private ActiveSQLTabModel getActiveSQLTabModel(){
		return activeSQLFilterWizard.getActiveSQLTabModel();
	}
	
	
	/**
	 * Adds a description label above the statistics grid and registers the container as this
	 * page's control.
	 */
	@Override
	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		
		Label desc = new Label(container, SWT.NONE);
		desc.setText(ETMessages.ActiveSQLFilterPage2_0);
		
		createSGAStatiscsTblViewer(container);
		
		setControl(container);
		Dialog.applyDialogFont(container);
	}

	/**
	 * 
	 * @return list of selected SQL statements to process.
	 */
	public List<SGAStatistics> getSGAStatements(){
		
		// The result follows the grid's current item order and is taken from the column-0 check
		// state, not from the SGAStatistics selected flag.
		List<SGAStatistics> sgasStmts = new ArrayList<SGAStatistics>();
		
		for (GridItem item : sgaStatsGridViewer.getGrid().getItems()) 
		{
			if(item.getChecked(0)){
				sgasStmts.add((SGAStatistics)(item.getData()));
			}
		}
		
		return sgasStmts;
	}
	
	/**
	 * Runs while the wizard leaves page one; it fetches statistics for the current filters and
	 * then refreshes the grid.
	 */
	public void executeStatisticsQuery(){
		activeSQLFilterWizard = (ActiveSQLFilterWizard)getWizard();

		try {
			//Getting statistics info
			activeSQLFilterWizard.setNeedsProgressMonitor(true);
			// The operation runs forked and is cancelable, with the wizard's progress monitor
			// shown.
			getContainer().run(true, true, 
					new PopulateSGAStatisticsOperation(activeSQLFilterWizard.getCurrentDatasource(), this.getActiveSQLTabModel()));
			
		} catch (InvocationTargetException ex) {
			log.error(ex.getMessage(), ex);
		}  catch (InterruptedException e) {
			
		}
		
		// Runs even after a failure or a cancel, so the grid shows whatever statistics the model
		// holds at that point.
		populateSGAStatistics();
	}
	
	private void populateSGAStatistics()
	{
		// fill the grid with the collected statistics
		Set<SGAStatistics> sgas = getActiveSQLTabModel().getSgaStatistics();
		for (SGAStatistics sgaStat : sgas)
		{
			// Each statistic is given a reference to the grid before the grid takes the set as
			// input.
			sgaStat.setGrid(sgaStatsGridViewer);
		}
		sgaStatsGridViewer.setInput(getActiveSQLTabModel().getSgaStatistics());
		
		// Maps each ordering metric to the header text of its column, so that the metric chosen on
		// page one picks the sort column.
		EnumMap<EnumMetrics, String> orderingStatisticsMap = new EnumMap<EnumMetrics, String>(EnumMetrics.class);

		orderingStatisticsMap.put(EnumMetrics.EXECUTIONS, ETMessages.ActiveSQLFilterPage1_3);
		orderingStatisticsMap.put(EnumMetrics.ELAPSED_TIME, ETMessages.ActiveSQLFilterPage1_4);
		orderingStatisticsMap.put(EnumMetrics.LOGICAL_IO, ETMessages.ActiveSQLFilterPage1_5);
		orderingStatisticsMap.put(EnumMetrics.PHYSICAL_READS, ETMessages.ActiveSQLFilterPage1_6);
		orderingStatisticsMap.put(EnumMetrics.CPU_TIME, ETMessages.ActiveSQLFilterPage1_7);
		orderingStatisticsMap.put(EnumMetrics.USER_IO_WAIT_TIME, ETMessages.ActiveSQLFilterPage1_8);
		
		sgaStatsGridViewer.setSortColumn(orderingStatisticsMap.get(getActiveSQLTabModel().getStatisticsQueryInfo().getOrderingMetric()));
		
		// After every reload nothing is checked and the page is incomplete until the user checks a
		// row.
		uncheckAll();
	}
	
	@Override
	public void setPageComplete(boolean complete) {
		super.setPageComplete(complete);
	}

	@Override
	public boolean isPageComplete() {
		
		// Both the flag and the count must agree; for example, Select All on an empty grid sets
		// the flag, but the count of 0 still makes this false.
		if(super.isPageComplete() && checkedItems > 0){
			return true;
		}
		else{
			return false;
		}
	}

}
