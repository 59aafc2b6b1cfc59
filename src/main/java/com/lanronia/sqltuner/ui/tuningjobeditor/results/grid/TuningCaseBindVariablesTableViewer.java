/*
 * Shows and edits the bind variables of one tuning case in a four-column grid: name, a "use null"
 * checkbox, a datatype combo and a value. The constructor builds the columns and sets up the
 * editor activation rules, the label and content providers and a sorter driven by the last clicked
 * header. setupEditingSupport creates the editors array and the cell modifier, and
 * setDateCellEditorActive and getDataTypesCellEditor later index into that array.
 * triggerEditorActivationEvent swaps the value editor between text and date for each row before
 * editing starts. validateCase runs TuningCaseValidator on the case, recolors the rows and reports
 * each variable to the optional BindVariableStateHandler.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningCaseValidator;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.editorcontrols.DateSelectionCellEditor;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.jface.gridviewer.GridViewerEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * This is the grid viewer for the bind variables of a tuning case. It is backed by a SWT Grid control.
 * 
 */

public class TuningCaseBindVariablesTableViewer extends CustomGridTableViewer {
    /**
     * Serves two purposes: it is matched case-insensitively against a row's type to pick the date
     * editor, and it is one of the preferred names that movePreferredUp puts first in the datatype
     * list.
     */
    private static final String DATE = "date"; //$NON-NLS-1$

    /**
     * The header that drives the sorter, holding SWT.NONE, SWT.UP or SWT.DOWN. It starts as column
     * 0 with NONE, so every comparison returns 0 until a header is clicked.
     */
    private GridColumn sortColumn;
    
    /**
     * Grid line color taken from ETResourceManager in initializeGridControl and released when the
     * viewer and grid are disposed.
     */
    private Color lineColor;

    /**
     * Pale red background that validateCase gives to rows whose bind variable the state handler
     * reports as invalid.
     */
    private Color highlightColor;

    /**
     * Editor for the null column (index 1). Returning 0 means this editor applies no double-click
     * interval.
     */
    private CheckboxCellEditor checkboxCellEditor = new CheckboxCellEditor() {
    	@Override
    	protected int getDoubleClickTimeout() {
    		/* The double click timeout is set to 0 for this cell editor. */
    		return 0;
    	}
    };
    
    /**
     * Read-only datatype combo built in setupEditingSupport; its item order matches the reordered
     * datatype list given to the cell modifier.
     */
    private ComboBoxCellEditor comboBoxCellEditor;

    /**
     * Default editor for the value column (index 3), put back by setDateCellEditorActive for rows
     * that are not date-typed.
     */
    private TextCellEditor textCellEditor;
    
    /**
     * Created lazily the first time a date-typed row is edited, then reused for later date rows.
     */
    private DateSelectionCellEditor dateSelectionCellEditor;
    
    /**
     * May be null; validateCase checks for null inside its loop before using it.
     */
    private BindVariableStateHandler stateHandler;

    /**
     * Passed to TuningCaseValidator.flagBindVariables in validateCase.
     */
    private String datasourceId;
    
    /**
     * Constructor.
     * 
     * @param parent
     * @param style
     * @param datasourceId
     */
    public TuningCaseBindVariablesTableViewer(Composite parent, int style, String datasourceId) {
        super(parent, style);
        this.datasourceId = datasourceId;
        
        // Must run before the column count is read, because it creates the four columns.
        initializeGridControl();
        
        int columnCount = getGrid().getColumnCount();
        // Properties are "0" to "3", so the cell modifier receives each column's index as a string
        // property.
        String[] columnProperties = new String[columnCount];
        for(int i = 0; i < columnCount; i++) {
            columnProperties[i] = String.valueOf(i);
        }
        setColumnProperties(columnProperties);
        
        ColumnViewerEditorActivationStrategy actSupport = 
            new ColumnViewerEditorActivationStrategy(this) {
            @Override
            protected boolean isEditorActivationEvent(
                ColumnViewerEditorActivationEvent event) {
                 // Only tab traversal, a single or double click and the Enter key open an editor;
                 // every other activation event is rejected.
                 if((event.eventType != ColumnViewerEditorActivationEvent.TRAVERSAL)
                   && (event.eventType != ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION)
                   && (event.eventType != ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
                   && ((event.eventType != ColumnViewerEditorActivationEvent.KEY_PRESSED) 
                   || (event.keyCode != SWT.CR))) {
                     return false;
                  }
                  return true;
                }
              };
        // Tab moves across the cells of a row and wraps within it, vertical tabbing is enabled,
        // and keyboard activation is allowed, subject to the strategy above.
        GridViewerEditor.create(this, actSupport,
                ColumnViewerEditor.TABBING_HORIZONTAL
                | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
                | ColumnViewerEditor.TABBING_VERTICAL
                | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        
        setLabelProvider(new TuningCaseBindVariablesLabelProvider());
        setContentProvider(new TuningCaseBindVariablesContentProvider());
        // For the null column (index 1) the rows are ordered by isUseNull, false before true when
        // ascending. For every other column the label text is compared case-insensitively, and
        // DOWN swaps the operands. Example: UP on the name column with labels "b" and "A" puts "A"
        // first.
        setSorter(new ViewerSorter() {
           public int compare(Viewer viewer,  Object e1, Object e2) { 
        	    // The index is looked up on each comparison, so it follows whichever header is the
        	    // current sort column.
        	    int sortColumnIndex = sortColumn.getParent().indexOf(sortColumn);        		
        	    int sortStyle = sortColumn.getSort();
        	    
        	    if (sortStyle == SWT.NONE) {
            		return 0;
            	}
        	    
        	    if (sortColumnIndex == 1 && e1 != null && e2 != null) {
        	    	ETBindVariable bindVar1 = (ETBindVariable)e1;
        	    	ETBindVariable bindVar2 = (ETBindVariable)e2;
         	    	int result = Boolean.valueOf(bindVar1.isUseNull()).compareTo(Boolean.valueOf(bindVar2.isUseNull()));
         	    	
        	    	return (sortStyle == SWT.UP) ? result : -result; 
        	    }
        	    
        	    Object id1 = getLabelProvider().getColumnText(e1, sortColumnIndex);
        	    Object id2 = getLabelProvider().getColumnText(e2, sortColumnIndex);
        		
                // If either label is null, the default ViewerSorter comparison is used instead.
                if (id1 == null || id2 == null) {
                	return super.compare(viewer, e1, e2);
                }
                
                return sortStyle == SWT.UP 
                    ? id1.toString().compareToIgnoreCase(id2.toString())
                	: id2.toString().compareToIgnoreCase(id1.toString());
           }
        });
        
        sortColumn = getGrid().getColumn(0);
        sortColumn.setSort(SWT.NONE);
        addListeners();
    }
    
    /* (non-Javadoc)
     * @see com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer#handleDispose(org.eclipse.swt.events.DisposeEvent)
     */
    @Override
    protected void handleDispose(DisposeEvent event) {
    	// Releases both colors from ETResourceManager after the base dispose handling.
    	super.handleDispose(event);
        ETResourceManager.unregisterColor(lineColor);
        ETResourceManager.unregisterColor(highlightColor);
    }
     
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnViewer#hookEditingSupport(org.eclipse.swt.widgets.Control)
     */
    protected void hookEditingSupport(Control c) {
        // Overrides the inherited hook without calling super. When a column viewer editor exists,
        // only this listener forwards presses to editor activation.
        if (this.getColumnViewerEditor() != null) {
        	c.addMouseListener(new MouseAdapter() {
        		public void mouseDown(MouseEvent e) {
        			// Only single presses are forwarded; for a double click the second press
        			// (count 2) is ignored here.
        			if(e.count == 1) {
        				ViewerCell cell = getCell(new Point(e.x, e.y));
        				if(cell != null) {
        					triggerEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, e));
        				}
        			}
        		}
        	});
        }
    }
        
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnViewer#triggerEditorActivationEvent(org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent)
     */
    @Override
    protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        // Before any activation, chooses the value editor from the row's type: "date", "datetime"
        // and "smalldatetime" in any case, e.g. "DATETIME", select the date editor, and every
        // other type selects the text editor.
        if(event.getSource() instanceof ViewerCell) {
            String type = 
                ((ETBindVariable) ((ViewerCell) event.getSource()).getElement()).getType();
            setDateCellEditorActive(
            		DATE.equalsIgnoreCase(type) 
            		|| "datetime".equalsIgnoreCase(type) //$NON-NLS-1$
            		|| "smalldatetime".equalsIgnoreCase(type) //$NON-NLS-1$
        	);
        }
        // For single mouse clicks in a check column without a CheckboxCellEditor, clicks within 17
        // pixels of the cell's left edge are not passed on, which leaves them to the grid's own
        // checkbox. Example: cell x=100 and click x=110 gives 10, so nothing is activated; a click
        // at x=120 gives 20 and activates. Column 1 has a CheckboxCellEditor, so every single
        // click there activates.
        if(event.sourceEvent instanceof MouseEvent && getCellEditors() != null) {
            ViewerCell cell = (ViewerCell) event.getSource();
            MouseEvent mouseEvent = (MouseEvent) event.sourceEvent;
            if(mouseEvent.count == 1) {
                Point pt = new Point(mouseEvent.x, mouseEvent.y);
                int columnIndex = cell.getColumnIndex();
                boolean isCheckItem = getGrid().getColumn(columnIndex).isCheck();
                boolean isCheckEditor = getCellEditors()[columnIndex] instanceof CheckboxCellEditor;
                Rectangle cellBounds = cell.getBounds();
                if(!isCheckItem || isCheckEditor || pt.x - cellBounds.x > 17) {
                    super.triggerEditorActivationEvent(event);
                }
            }
        }
        else {
            // Keyboard, traversal and other non-mouse events, and any event before cell editors
            // exist, go straight to the base class.
            super.triggerEditorActivationEvent(event);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ContentViewer#getLabelProvider()
     */
    @Override
    public ITableLabelProvider getLabelProvider() {
        // The cast holds because the constructor installs TuningCaseBindVariablesLabelProvider,
        // and the sorter relies on its getColumnText.
        return (ITableLabelProvider)super.getLabelProvider();
    }

    /**
     * Initializes the look and feel of the grid control.
     */
    private void initializeGridControl() {
        Grid grid = getGrid();
        GridData data =
            new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(data);
        
        grid.setHeaderVisible(true);
        
        // Both colors come from ETResourceManager, which is why they are unregistered there on
        // dispose.
        highlightColor = ETResourceManager.getColor(new RGB(255, 202, 202));
        lineColor = ETResourceManager.getColor(new RGB(233, 233, 233));
        grid.setLineColor(lineColor);
        
        // Columns are created in a fixed order, 0 name, 1 null, 2 datatype and 3 value. The
        // editors array, the sorter's column-1 check, associate and the four-column background
        // loop all depend on these indices.
        GridViewerColumn variableNameColumn = new GridViewerColumn(this, SWT.NONE);
        variableNameColumn.getColumn().setText(ETMessages.TuningCaseBindVariablesTableViewer_0);
        variableNameColumn.getColumn().setWidth(120);
 
        // SWT.CHECK together with setCheckable makes the grid draw a checkbox in this column, and
        // associate sets its state.
        GridViewerColumn nullColumn = new GridViewerColumn(this, SWT.CHECK);
        nullColumn.getColumn().setText(ETMessages.TuningCaseBindVariablesTableViewer_1);
        nullColumn.getColumn().setWidth(41);
        nullColumn.getColumn().setCheckable(true);
        
        GridViewerColumn datatypeColumn = new GridViewerColumn(this, SWT.NONE);
        datatypeColumn.getColumn().setText(ETMessages.TuningCaseBindVariablesTableViewer_2);
        datatypeColumn.getColumn().setWidth(170);
        
        GridViewerColumn variableValueColumn = new GridViewerColumn(this, SWT.NONE);
        variableValueColumn.getColumn().setText(ETMessages.TuningCaseBindVariablesTableViewer_3);
        variableValueColumn.getColumn().setWidth(180);
    }
    
    /**
     * Adds various listeners to the grid.
     */
    private void addListeners() {
    	final CustomGridTableViewer viewer = this;
    	// A header click first clears the arrow on the previous sort column if a different column
    	// was clicked. It then cycles NONE or DOWN to UP and UP to DOWN, and refreshes so the
    	// sorter reorders the rows. Example: clicking the datatype header twice gives UP, then
    	// DOWN.
    	for (GridColumn column:getGrid().getColumns())
    		column.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent e) {
    				GridColumn gridColumn = (GridColumn)e.item;
    				if(!sortColumn.equals(gridColumn)) {
    					sortColumn.setSort(SWT.NONE);
    					sortColumn = gridColumn;
    				}
    				switch(gridColumn.getSort()) {
    				case SWT.NONE: //fall through
    				case SWT.DOWN:
    					gridColumn.setSort(SWT.UP);
    					break;
    				case SWT.UP:
    					gridColumn.setSort(SWT.DOWN);
    					break;
    				}
    				viewer.refresh();
    			}
    		});
    	// Disposes both colors together with the grid.
    	getGrid().addDisposeListener(new DisposeListener() {
    			public void widgetDisposed(DisposeEvent e) {
    				lineColor.dispose();
    				highlightColor.dispose();
    			}
    		});
    }


    /**
     * Retrieves the bind variable data types combo box cell editor.
     * 
     * @return
     */
    public ComboBoxCellEditor getDataTypesCellEditor() {
        // Index 2 is the datatype column. This depends on setupEditingSupport having installed the
        // editors array with the combo.
        ComboBoxCellEditor dataTypes = (ComboBoxCellEditor) getCellEditors()[2];
        return dataTypes;
    }
    
    /**
     * This method sets up the grid for handling the editing.
     * 
     * @param datatypes
     * @param dsID 
     */
    public void setupEditingSupport(List<Datatype> datatypes, String dsID) {
        // The reordered list feeds both the combo items and the cell modifier, so combo index i
        // refers to types.get(i).
        List<Datatype> types = movePreferredUp(datatypes);
        
        List<String> datatypeNames = new LinkedList<String>();
        for(int i = 0; i < types.size(); i++) {
            datatypeNames.add(types.get(i).getName());
        }
    	
        comboBoxCellEditor = new ComboBoxCellEditor(getGrid(), datatypeNames.toArray(new String[datatypeNames.size()]), SWT.READ_ONLY);
   
        comboBoxCellEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
    	textCellEditor = new TextCellEditor(getGrid());
        
        // Slot 0 stays null, so the name column has no editor and cannot be edited.
        CellEditor[] editors = new CellEditor[4];
        editors[1] = checkboxCellEditor;  
        editors[2] = comboBoxCellEditor;
        editors[3] = textCellEditor;
         
        setCellEditors(editors);
        
        setCellModifier(new TuningCaseBindVariablesCellModifier(types, this));
    }
    
    /**
     * Restructures the given list to have common data type names listed first.
     * 
     * @param datatypes
     * @return
     */
    private static List<Datatype> movePreferredUp(List<Datatype> datatypes) {
        // Inserting at index 0 builds the favorites as varchar2, integer, date. The second loop
        // inserts each found type at the front again, which reverses that order. Example: input
        // [number, varchar2, date] gives [date, varchar2, number]. Names are matched exactly and
        // case-sensitively; for a repeated favorite name only the last instance is kept.
        List<String> favorites = new ArrayList<>();
        favorites.add(0, DATE);
        favorites.add(0, "integer"); //$NON-NLS-1$
        favorites.add(0, "varchar2"); //$NON-NLS-1$
        List<Datatype> result =  new LinkedList<Datatype>();
        Map<String,Datatype> firstElements = new HashMap<>(favorites.size());
        for(Datatype type : datatypes) {
            if(favorites.contains(type.getName())) {
                firstElements.put(type.getName(), type);
            }
            else {
                result.add(type);
            }
        }

        for(String favorite : favorites) {
            Datatype type = firstElements.get(favorite);
            if(type != null) {
                result.add(0, type);
            }
        }
        
        return result;
    }

    /**
     * Establishes an association between a table item and an underlying model element. 
     * The state of the table item is brought into sync with the model element; this
     * occurs immediately, and on element updates.
     * 
     * @param element  the model element
     * @param item the table item
     */
    protected void associate(Object element, Item item) {
        // After the base association, the column-1 checkbox is set from isUseNull, so it tracks
        // the model each time the item is associated.
        super.associate(element, item);
        ((GridItem) item).setChecked(1, ((ETBindVariable) element).isUseNull());
    }
    
    /**
     * Sets the cell editor for the Bind Variable Value column.
     * 
     * @param active
     */
    public void setDateCellEditorActive(boolean active) {
        // Only slot 3 of the existing editors array is replaced, and the array is reinstalled so
        // the viewer uses the new editor.
        CellEditor newCellEditor = null;
        if(active) {
            if (dateSelectionCellEditor == null) {
            	dateSelectionCellEditor = new DateSelectionCellEditor(getGrid());
            }
            newCellEditor = dateSelectionCellEditor;
        }
        else {
            newCellEditor = textCellEditor;
        }
        CellEditor[] editors = getCellEditors();
        editors[3] = newCellEditor;
        setCellEditors(editors);
    }

    /**
     * Sets the handler for changing the value of an indicator used in conjunction with
     * a change to a table item
     * 
     * @param stateHandler new BindVariableStateHandler
     */
    public void setBindVariableStateHandler(BindVariableStateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }
    
    /**
     * Gets the handler that manages updates the  value of indicators used in conjunction
     * with a given tuning case .
     * 
     * @return BindVariableStateHandler
     */
    public BindVariableStateHandler getBindVariableStateHandler() {
    	return stateHandler;
    }
    
    /**
     * Gets the color used to highlight differences on table items.
     * 
     * @return
     */
    public Color getHighlightColor() {
        return highlightColor;
    }
    
    /**
     * Sets the background color of the rows in the table
     * @param background
     */
    public void setBackgroundColor(Color background) {
        // Applies the color to every item currently in the grid.
        for (GridItem gridItem : getGrid().getItems()) {
            setBackgroundColor(gridItem, background);
        }
    }
    
    public void setBackgroundColor(GridItem item, Color background) {
        // Colors all four columns of the item, then refreshes with labels updated.
        for (int j=0; j<4; j++) {
            item.setBackground(j, background);
        }
        refresh(item, true);
    }
    
    /**
     * Gets the grid item that holds the given bind variable
     * 
     * @param bindVariable
     * @return
     */
    private GridItem getGridItem(ETBindVariable bindVariable) {
        // Linear search by equals on the item data. It throws if no item holds the variable, so
        // every variable passed to validateCase must be shown in the grid.
        for (GridItem item : getGrid().getItems()) {
            if (item.getData().equals(bindVariable)) {
                return item;
            }
        }
        throw new RuntimeException("Bind variable / grid item mismatch."); //$NON-NLS-1$
    }
    
    /**
     * Validates the given tuning case.
     * 
     * @param tcase
     * @param bindVariables
     * @param refresh
     */
    public void validateCase(ETTuningCase tcase, List<ETBindVariable> bindVariables, boolean refresh) {
    	// The validator runs on the case before its bind-variable markers are read in the loop
    	// below.
    	TuningCaseValidator validator = new TuningCaseValidator();
    	validator.flagBindVariables(tcase, datasourceId);

    	if (bindVariables != null) {
    	for (ETBindVariable bindVariable:bindVariables) {
    		GridItem item = getGridItem(bindVariable);
    		
    		// Each row is reset to the list background first, so an earlier highlight is cleared
    		// when the variable is no longer reported invalid.
    		setBackgroundColor(item, getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    		
    		boolean bindVarStateInvalid = false;

    		// Only the first marker whose variable name equals this variable's name is used; the
    		// loop then breaks. Without a state handler, the variable is never treated as invalid
    		// and never highlighted.
    		List<CaseMarker> markers = TuningCaseUtils.getCaseMarkers(tcase, ETEnumMarkerType.BIND_VARIABLE);
    		for(CaseMarker caseMarker:markers) {
    			if (bindVariable.getName().equals(caseMarker.getVariableName())) {
    				bindVarStateInvalid = false;
    				BindVariableStateHandler bindVariableStateHandler = getBindVariableStateHandler();
    				if (bindVariableStateHandler != null) {
    					bindVarStateInvalid = bindVariableStateHandler.invalidate(tcase, bindVariable, caseMarker.getMessage());
    				}
    				if (bindVarStateInvalid) {
    					setBackgroundColor(item, getHighlightColor());
    				}
    				break;
    			}
    		}
    		// Variables with no matching marker, or ones the handler did not report invalid, are
    		// passed to the handler's validate.
    		if (!bindVarStateInvalid) {
        		BindVariableStateHandler bindVariableStateHandler = getBindVariableStateHandler();
            	if (bindVariableStateHandler != null) {
                    bindVariableStateHandler.validate(tcase, bindVariable);
            	}
    		}
    		// The per-variable refresh is optional, so callers can skip it.
    		if (refresh) {
    			refresh(bindVariable, true);
    		}				
    	}
    	}
    	// With a null or empty list, the handler's state for the case is reset and validate is
    	// called with a null variable. This branch uses the handler without a null check, so a
    	// handler must be set for this call.
    	if (bindVariables == null || bindVariables.size() == 0) {
    		getBindVariableStateHandler().resetStateForTuningCase(tcase);
    		getBindVariableStateHandler().validate(tcase, null);
    	}
    }
}
