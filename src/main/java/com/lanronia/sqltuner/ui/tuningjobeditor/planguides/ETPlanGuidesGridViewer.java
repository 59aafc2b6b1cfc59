/*
 * Shows ETPlanGuide objects in a Nebula grid with two check-box columns (enabled and dropped)
 * followed by six text columns. The label providers of the check columns copy model state onto
 * each row's check boxes. A grid selection listener copies check-box changes back to the model and
 * flags the owning tab as changed. Header clicks cycle the sort direction of the clicked column,
 * and refresh() re-applies the sorter. The bulk methods set every guide's enabled or drop flag,
 * flag the tab and refresh so the check boxes follow.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.planguides;

import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;
import com.lanronia.talon.ui.support.ETResourceManager;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 *  Nebula grid viewer listing plan guides, with check columns for the enabled
 *  and drop states of each plan guide.
 */
public class ETPlanGuidesGridViewer extends CustomGridTableViewer {		
    
    /**
     * Column whose header currently shows a sort indicator; it starts as column 0, and the header
     * listener resets the previous column to SWT.NONE before switching, so only one column shows a
     * direction at a time.
     */
    private GridColumn sortColumn;    
    private GridColumn enabledColumnGrid;
    /**
     * Owning tab; setPlanGuideTabDirty tells it that the grid has changed.
     */
    private PlanGuidesTab planGuideTab;
  
    /**
     *
     * @param planGuideTab Tab owning this viewer
     * @param parent Widget parent
     * @param style Widget style
     */
    public ETPlanGuidesGridViewer(PlanGuidesTab planGuideTab, Composite parent, int style) {
        super(parent, style);
        
        //save reference to parent
        this.planGuideTab = planGuideTab;
        
        //set up and initialize the grid view columns
        initializeGridControl();
        
        getGrid().setSelectionEnabled(true);
        
        setContentProvider (new PlanGuidesContentProvider());
        setSorter(new PlanGuidesViewerSorter());
        
        // Index 0 is the Enabled check column, because initializeGridControl creates it first.
        sortColumn = getGrid().getColumn(0);
        sortColumn.setSort(SWT.NONE);
        
        addListeners(); 
    }
    
     /**
      * This method sets up and initializes the GridViewer columns.
      */
     private void initializeGridControl() {
     	
     	// Tooltip support is required for getToolTipText in PlanGuideColumnLabelProvider to show
     	// validation messages; without it no tooltips appear.
     	ColumnViewerToolTipSupport.enableFor(this, ToolTip.NO_RECREATE); 
     	 
     	Grid grid = this.getGrid();
     	final GridData gd = new GridData(GridData.FILL_BOTH);
     	gd.heightHint = 40;
     	gd.horizontalSpan = 2;
     	grid.setLayoutData(gd);  	 
     	grid.setHeaderVisible(true);     	  
       
     	//initialize the Enabled Column and Viewer 
     	this.enabledColumnGrid = new GridColumn(this.getGrid(), SWT.CHECK|SWT.CENTER);
     	this.enabledColumnGrid.setWidth(60);
     	this.enabledColumnGrid.setText(ETMessages.PlanguideGridViewer_2);   	 
     	GridViewerColumn enabledTextViewerColumn = new GridViewerColumn(this, this.enabledColumnGrid);
     	enabledTextViewerColumn.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 // getText is used only as a refresh hook. It scans every item for the one holding
   	     	 // this exact element (identity, not equals) and sets the column 0 check box to the
   	     	 // inverse of isDisabled. It returns null so the cell shows no text.
   	     	 public String getText(Object element)  {
   	     		 GridItem[] gridItem = getGrid().getItems();
   	     		 for (GridItem item : gridItem) {
   		     		if (item.getData() == element) {
   		     			ETPlanGuide guide = (ETPlanGuide) element; 		     			 
   		     			item.setChecked(0, !guide.isDisabled());
   		     			break;
   		     		}
   		     	}	    	    	      	    	      	    	               
   	    		return null; 
   	     	}
     	});
     	
     	//initialize the Drop Column and Viewer 
     	GridColumn droppedColumnGrid = new GridColumn(this.getGrid(), SWT.CHECK|SWT.CENTER);
     	droppedColumnGrid.setWidth(60);
     	droppedColumnGrid.setText(ETMessages.PlanguideGridViewer_10);   	 
     	GridViewerColumn dropTextViewerColumn = new GridViewerColumn(this, droppedColumnGrid);
     	dropTextViewerColumn.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 public String getText(Object element)  {
   	     		 GridItem[] gridItem = getGrid().getItems();
   	     		 for (GridItem item : gridItem) {
   		     		if (item.getData() == element) {
   		     			ETPlanGuide guide = (ETPlanGuide) element; 		     			 
   		     			// Same scan as the Enabled column, but the column 1 check box follows
   		     			// isDropped directly rather than inverted.
   		     			item.setChecked(1, guide.isDropped());
   		     			break;
   		     		}
   		     	}	    	    	      	    	      	    	               
   	    		return null; 
   	     	}  	    	    
     	});
     
     	//initialize the Name Column and Viewer 
     	GridColumn namecolumngrid = new GridColumn(this.getGrid(), SWT.NONE);
     	namecolumngrid.setWidth(200);
     	namecolumngrid.setText(ETMessages.PlanguideGridViewer_3);   	 
     	GridViewerColumn textViewerColumn1 = new GridViewerColumn(this, namecolumngrid);
     	textViewerColumn1.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 public String getText(Object element)  {	    		 
   	    		 ETPlanGuide guide = (ETPlanGuide) element;	  	    		   	    		 
   	    		 return guide.getName();
   	     	 }    	    	     
     	});
     	     
     	//initialize the SQL Statement Column and Viewer 
     	GridColumn sqlStatementColumn = new GridColumn(this.getGrid(), SWT.NONE);
     	sqlStatementColumn.setWidth(160);
     	sqlStatementColumn.setText(ETMessages.PlanguideGridViewer_7);   	 
     	GridViewerColumn sqlStatementViewerColumn = new GridViewerColumn(this, sqlStatementColumn);
     	sqlStatementViewerColumn.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 public String getText(Object element)  {	    		 
    	    	ETPlanGuide guide = (ETPlanGuide) element;    	    		   	    		 
    	    	return guide.getSqlStatement();  	    		
   	     	}   
     	});  
     	    	
     	//initialize the Category Column and Viewer 
     	GridColumn typeColumn = new GridColumn(this.getGrid(), SWT.NONE);
     	typeColumn.setWidth(160);
     	typeColumn.setText(ETMessages.PlanguideGridViewer_4);   	 
     	GridViewerColumn typeViewerColumn = new GridViewerColumn(this, typeColumn);
     	typeViewerColumn.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 public String getText(Object element)  {	    		 
    	    	ETPlanGuide guide = (ETPlanGuide) element;    	    		   	    		 
    	    	return guide.getType().toString();  	    		
   	     	}   
     	});     	
    	 
    	//initialize the Batch Column and Viewer 
     	GridColumn batchColumn = new GridColumn(this.getGrid(), SWT.NONE);
     	batchColumn.setWidth(160);
     	batchColumn.setText(ETMessages.PlanguideGridViewer_8);   	 
     	GridViewerColumn batchVewiwerColumn = new GridViewerColumn(this, batchColumn);
     	batchVewiwerColumn.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 public String getText(Object element)  {	    		 
    	    	ETPlanGuide guide = (ETPlanGuide) element;    	    		   	    		 
    	    	return guide.getModuleOrBatch();  	    		
   	     	}   
     	});
    	 
    	//initialize the Parameters Column and Viewer 
     	GridColumn parameterColumn = new GridColumn(this.getGrid(), SWT.NONE);
     	parameterColumn.setWidth(160);
     	parameterColumn.setText(ETMessages.PlanguideGridViewer_9);   	 
     	GridViewerColumn paramViewerColumn = new GridViewerColumn(this, parameterColumn);
     	paramViewerColumn.setLabelProvider(new PlanGuideColumnLabelProvider() {
   	     	 public String getText(Object element)  {	    		 
    	    	ETPlanGuide guide = (ETPlanGuide) element;    	    		   	    		 
    	    	return guide.getParams();  	    		
   	     	}   
     	});  
 	     	 
     	//initialize the Hints Column and Viewer 
     	GridColumn hintsColumn = new GridColumn(this.getGrid(), SWT.NONE);
     	hintsColumn.setWidth(220);
     	// Hint text can be long, so the column wraps it instead of clipping it to 220 pixels.
     	hintsColumn.setWordWrap(true);
     	hintsColumn.setDetail(true);
     	hintsColumn.setSummary(false);
     	hintsColumn.setText(ETMessages.PlanguideGridViewer_5);   	 
     	GridViewerColumn hintsViewerColumn = new GridViewerColumn(this, hintsColumn);
     	hintsViewerColumn.setLabelProvider(new PlanGuideColumnLabelProvider () {
   	     	 public String getText(Object element)  {	    		 
    	    	ETPlanGuide guide = (ETPlanGuide) element;    	    		   	    		 
    	    	return guide.getHints();  	    		
   	     	}   
    	}); 
     }
     
     public GridColumn getSortColumn () {     	
     	return sortColumn;     	
     }
     
     public GridColumn getEnabledColumn () {     	
      	return this.enabledColumnGrid;     	
      }
        
	@Override
	public GridColumnLabelProvider getLabelProvider(int columnIndex) {
		// The cast holds for every column built in initializeGridControl, since each gets a
		// PlanGuideColumnLabelProvider, which extends GridColumnLabelProvider.
		return  (GridColumnLabelProvider) super.getLabelProvider(columnIndex);
	}

	/**
	 * This method adds listeners to the this viewer 
	 */
	private void addListeners() {				
		Grid  grid = this.getGrid();
		grid.addListener(SWT.Selection, new Listener() 
	    {
	       public void handleEvent(Event event) 
	       {
	           // Selection events that carry no GridItem are ignored.
	           if (!(event.item instanceof GridItem)) 
	               return;
	           	  
	           GridItem item = (GridItem) event.item;
	           // event.index names the column whose check box was toggled. The grid has already
	           // flipped the box, so a checked Enabled box becomes disabled = false.
	           if (item.getData() != null && event.index == 0) {
	        	   boolean state = item.getChecked(0);
	        	   ETPlanGuide item1 = ((ETPlanGuide) item.getData());
	        	   // eSetDeliver(false) stops EMF change notifications while the flag is written;
	        	   // the tab is flagged by hand instead. Delivery is turned back on right after
	        	   // the write.
	        	   item1.eSetDeliver(false);
	        	   item1.setDisabled(!state);
	        	   item1.eSetDeliver(true);	   
	        	   
	        	   // An Enabled change flags the tab only when the event's button field is 0,
	        	   // whereas a Drop change below always flags it.
	        	   if ( event.button == 0) {
	        		   setPlanGuideTabDirty();
	        	   }	        	   
	           }
	           	           
	           if (item.getData() != null && event.index == 1) {
	        	   boolean state = item.getChecked(1);
	        	   ETPlanGuide item1 = ((ETPlanGuide) item.getData());
	        	   item1.eSetDeliver(false);
	        	   item1.setDropped(state);
	        	   item1.eSetDeliver(true);
	        	   setPlanGuideTabDirty();        	   
	           }
	           	          	           
	       }
	    });
				
		GridColumn [] gridColumns = getGrid().getColumns();
		for (int i=0; i < gridColumns.length; i++) {		
			GridColumn column = gridColumns[i];
			// Each column gets its own listener, so clicking any header, including the check
			// columns, re-sorts the grid.
			column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {										
					GridColumn column = (GridColumn) e.item;
					// Switching to a different column clears the old column's indicator, so the
					// new column starts from its own sort state.
					if(!sortColumn.equals(column))
					{
						sortColumn.setSort (SWT.NONE);
						sortColumn = column;
					}

					// The cycle is NONE to UP, UP to DOWN, DOWN to UP, so clicking never returns a
					// column to NONE. For example, three clicks on Name give UP, DOWN, UP.
					switch (column.getSort())
					{
						case SWT.NONE:
							// change None, when selected, to Ascending
							column.setSort(SWT.UP);
							break;

						case SWT.UP:
							// change UP, when selected, to Descending
							column.setSort(SWT.DOWN);
							break;

						case SWT.DOWN:
							// change Down, when selected, to Ascending
							column.setSort(SWT.UP);
							break;					
					}					
					// refresh re-runs the sorter set in the constructor and the label providers,
					// which also re-syncs the check boxes.
					refresh();												
				}// end of widgetSelected

			});
		}
	}
	
	/**
	 * This method sets the enabled state of all plan guide items (the checkbox of
	 * each grid item in the enabled column follows it).
	 */
	public void setAllEnabledState(boolean state) {
		
		// Unlike the selection listener, this writes the model with notification delivery left on.
		// Items without data are skipped.
		GridItem[] gridItem = getGrid().getItems();
		for (GridItem item : gridItem) {
			if (item.getData() != null ) {
				ETPlanGuide item1 = ((ETPlanGuide) item.getData());
 	        	item1.setDisabled(!state);	        	 
			}		     		
		}
		// The tab is flagged and the grid refreshed even when there are no items. The refresh
		// makes the Enabled check boxes follow the new flags through the column label provider.
		setPlanGuideTabDirty();		
		refresh();
	}
	
	/**
	 * This method sets all plan guide items to be dropped 
	 */
	public void dropAll() {
		changeAllDropState(true);
	}
	
	/**
	 * This method sets all plan guide items to be not-dropped 
	 */
	public void dropNone() {
		changeAllDropState(false);
	}
	
	/**
	 * Shared by dropAll (true) and dropNone (false). It writes every guide's drop flag, then flags
	 * the tab and refreshes so the column 1 check boxes follow.
	 */
	private void changeAllDropState (boolean state) {
		
		GridItem[] gridItem = getGrid().getItems();
		for (GridItem item : gridItem) {
			if (item.getData() != null ) {
				ETPlanGuide item1 = ((ETPlanGuide) item.getData());
 	        	item1.setDropped(state);
			}		     		
		}
		setPlanGuideTabDirty(); 		
		refresh();	
	}
	
	/**
	 * Base plan guide column label provider 
	 */	
	private class PlanGuideColumnLabelProvider extends GridColumnLabelProvider {
		
		/**
		 * Background for rows that fail validation. Each provider instance obtains it from
		 * ETResourceManager and unregisters it in dispose.
		 */
		private final Color errorColor; 
		
		public PlanGuideColumnLabelProvider() {
			errorColor = ETResourceManager.getColor(255, 187, 198);				
		}
		
		@Override
		public Color getBackground(Object element) {		
			ETPlanGuide guide = (ETPlanGuide) element;
			// StringUtils.isNotEmpty treats null and "" alike. Any guide with a validation message
			// gets the pink (255, 187, 198) background in every column, since all columns use this
			// base class.
			if (StringUtils.isNotEmpty( guide.getValidationMsg())) {
				return errorColor;
			}
  			
			return super.getBackground(element);
		}

		@Override
		public String getToolTipText(Object element) {
			ETPlanGuide guide = (ETPlanGuide) element;
  			// The validation message becomes the cell tooltip; otherwise the default tooltip is
  			// used.
  			if (StringUtils.isNotEmpty( guide.getValidationMsg())) {
  				return guide.getValidationMsg();
  			}
  			
  			return super.getToolTipText(element);
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.CellLabelProvider#dispose()
		 */
		@Override
		public void dispose() {
			ETResourceManager.unregisterColor(errorColor);
			super.dispose();
		}		
	}
	
	/**
	 * Marks the tab changed first, then asks it to update its actions so they see the new state.
	 */
	private void setPlanGuideTabDirty() {
		planGuideTab.setIsChanged(true);	
		planGuideTab.updateActions();
	}
}
