/*
 * Shows a list of ETOutline objects in a Nebula grid with two check columns (enabled, dropped)
 * followed by name, category and hints text. Check marks go from model to grid through the check
 * columns' label providers, which set the box as a side effect, and come back from grid to model
 * through a Selection listener on the grid. Clicking a column header changes the sort column and
 * direction, which OutlinesViewerSorter reads through getSortColumn and getLabelProvider on every
 * comparison. The bulk methods set one flag on every row's outline and then refresh so the check
 * marks are redrawn.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.outlines;

import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ETOutlinesGridViewer extends CustomGridTableViewer {
	
	/**
	 * The stored order to sorting column
	 */
	private GridColumn sortColumn;	
	

	/**
	 * Column 0; exposed to callers through getEnabledColumn.
	 */
	private GridColumn enabledColumnGrid;
	
	
	/**
	 * Constructor 
	 * @param parent Parent composte.
	 * @param style Grid control style.
	 */
	public ETOutlinesGridViewer(OutlinesTab tab, Composite parent, int style) {
		super(parent, style);

		// Must run before the sort column is read and before addListeners, because both expect the
		// columns to exist already.
		initializeGridControl();
		// make all cell selectable 
		getGrid().setSelectionEnabled(true);

		setContentProvider(new OutlinesContentProvider());
		
		// The sorter calls back into this viewer for the sort column and label text, so ordering
		// depends on state kept here.
		setSorter(new OutlinesViewerSorter());
				
		// Column 0 starts as the sort column with no direction, so the sorter returns 0 for every
		// pair and rows keep their content order until a header is clicked.
		sortColumn = getGrid().getColumn(0);
		sortColumn.setSort(SWT.NONE);	
				
		addListeners();
	}
	
	/**
	 * Initialize grid control layout, sizing, columns etc 
	 */
	private void initializeGridControl() {
		ColumnViewerToolTipSupport.enableFor(this, ToolTip.NO_RECREATE);
		// Spans both columns of the parent's two-column GridLayout and grabs spare space in both
		// directions, so the height hint of 40 is only a starting size.
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_grid.heightHint = 40;
		getGrid().setLayoutData(gd_grid);
		getGrid().setHeaderVisible(true);
		

		// Columns are created in the order of the ETOutlinesPropertyEnum values (0 Enabled, 1
		// Drop, 2 Name, 3 Category, 4 Hints); the sorter and the selection listener rely on these
		// indices, so adding or moving a column means changing both.
		enabledColumnGrid = new GridColumn(getGrid(), SWT.CHECK
				| SWT.CENTER);
		enabledColumnGrid.setWidth(60);
		enabledColumnGrid.setText(ETMessages.OutlinesGridViewer_2);
		
		GridViewerColumn enabledTextViewerColumn = new GridViewerColumn(this,
				enabledColumnGrid);
		enabledTextViewerColumn.setLabelProvider(new GridColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// getText is used only for its side effect: it finds the grid item bound to this
				// outline by identity and sets its column 0 check box from isEnabled, then returns
				// null so the cell shows no text.
				for (final GridItem item : getGrid().getItems()) {
					if (item.getData() == element) {
						ETOutline outline = (ETOutline) element;
						item.setChecked(0, (outline.isEnabled()));
						break;
					}
				}
				return null;
			}
		});
		
		GridColumn dropColumnGrid = new GridColumn(getGrid(), SWT.CHECK
				| SWT.CENTER);
		dropColumnGrid.setWidth(60);
		dropColumnGrid.setText(ETMessages.OutlinesGridViewer_6);
		
		GridViewerColumn dropTextViewerColumn = new GridViewerColumn(this,
				dropColumnGrid);
		dropTextViewerColumn.setLabelProvider(new GridColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Same pattern as the enabled column, but the check box in column 1 follows
				// isDropped.
				for (final GridItem item : getGrid().getItems()) {
					if (item.getData() == element) {
						ETOutline outline = (ETOutline) element;
						item.setChecked(1, (outline.isDropped()));
						break;
					}
				}
				return null;
			}
		});

		GridColumn nameTextColumn = new GridColumn(getGrid(), SWT.NONE);
		nameTextColumn.setWidth(200);
		nameTextColumn.setText(ETMessages.OutlinesGridViewer_3);

		GridViewerColumn nameTextViewerColumn = new GridViewerColumn(this,
				nameTextColumn);
		nameTextViewerColumn.setLabelProvider(new GridColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				ETOutline outline = (ETOutline) element;
				return outline.getName();
			}

		});
		
		GridColumn categoryTextColumn = new GridColumn(getGrid(), SWT.NONE);
		categoryTextColumn.setWidth(160);
		categoryTextColumn.setText(ETMessages.OutlinesGridViewer_4);

		GridViewerColumn categoryTextViewerColumn = new GridViewerColumn(this,
				categoryTextColumn);
		categoryTextViewerColumn.setLabelProvider(new GridColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				ETOutline outline = (ETOutline) element;
				return outline.getCategory();
			}

		});
				
		GridColumn hintsTextColumn = new GridColumn(getGrid(), SWT.NONE);
		hintsTextColumn.setWidth(220);
		hintsTextColumn.setWordWrap(true);
		hintsTextColumn.setDetail(true);
		hintsTextColumn.setSummary(false);
		
		hintsTextColumn.setText(ETMessages.OutlinesGridViewer_5);

		GridViewerColumn hintsTextViewerColumn = new GridViewerColumn(this,
				hintsTextColumn);
		hintsTextViewerColumn.setLabelProvider(new GridColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				ETOutline outline = (ETOutline) element;
				return outline.getHints();
			}
			
			@Override
			public String getToolTipText(final Object element) {
				ETOutline outline = (ETOutline) element;
				// Each semicolon in the hints becomes a line break in the tooltip, so "A;B" shows
				// as two lines; an outline with null hints gets no tooltip.
				if (outline.getHints() != null) {
					return outline.getHints().replaceAll(";", System.getProperty("line.separator")); //$NON-NLS-1$	
				} else {
					return null;
				}
			}
		});
	}
	
	
	public GridColumn getSortColumn() {
		return sortColumn;
	}
	
	
	public GridColumn getEnabledColumn() {
		return enabledColumnGrid;
	}
	

	@Override
	public GridColumnLabelProvider getLabelProvider(int columnIndex) {
		// The cast lets the sorter call getText directly; it holds because every column here is
		// given a GridColumnLabelProvider.
		return (GridColumnLabelProvider) super.getLabelProvider(columnIndex);
	}  	
		

	/** 
	 * Add all needed listeners
	 */
	private void addListeners() {		
		final Grid grid = getGrid();
		// A check-box click arrives as a Selection event whose index tells which column was
		// toggled: 0 updates enabled, 1 updates dropped, any other column changes nothing.
		grid.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// Events that do not carry a grid item are ignored.
				if (!(event.item instanceof GridItem)) {
					return;
				}
				
				GridItem item = (GridItem)event.item;
				if (item.getData() != null) {
					if (event.index == 0) {
						boolean checked = item.getChecked(0);
						ETOutline outline = (ETOutline) item.getData();
						// Notification delivery is switched off around the setter, so listeners on
						// the outline are not told of this edit, then switched back on.
						outline.eSetDeliver(false);
						outline.setEnabled(checked);
						outline.eSetDeliver(true);
					}
				}
				
				if (item.getData() != null) {
					if (event.index == 1) {
						boolean checked = item.getChecked(1);
						ETOutline outline = (ETOutline) item.getData();
						outline.eSetDeliver(false);
						outline.setDropped(checked);
						outline.eSetDeliver(true);
					}
				}
			}
		});
		
		
		GridColumn[] columns = getGrid().getColumns();
		for (int i = 0; i < columns.length; i++) {
			final GridColumn column = columns[i];
			// Every header gets the same listener, so any column, check columns included, can
			// become the sort column.
			column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final GridColumn column = (GridColumn) e.item;
					// Clicking a different column clears the old column's arrow, so only one
					// column carries a direction at a time.
					if (!sortColumn.equals(column)) {
						sortColumn.setSort(SWT.NONE);
						sortColumn = column;
					}
					// NONE and DOWN both move to UP and UP moves to DOWN, so the first click on a
					// column always sorts UP and later clicks alternate.
					switch (column.getSort()) {
						case SWT.NONE:
						case SWT.DOWN : {
							column.setSort(SWT.UP);
							break;
						}
						case SWT.UP : {
							column.setSort(SWT.DOWN);
							break;
						}
					}
					// Refreshing re-runs the sorter with the new column and direction.
					refresh();
				}
			});
		}		
	}
	
	/**
	 * Set the enabled state of all outlines in the grid
	 * @param checkValue new enabled state
	 */
	public void setAllEnabledState(boolean checkValue) {
		// Unlike the per-cell listener, notification delivery stays on here; the refresh
		// afterwards makes the label providers redraw every check mark.
		for (final GridItem rootItem : getGrid().getItems()) {
			if (rootItem.getData() != null) {
				ETOutline outline = (ETOutline)rootItem.getData();
				outline.setEnabled(checkValue);
			}
		}
		refresh();
	}
	
	/**
	 * Only marks outlines as dropped; the database changes happen when OutlinesTab runs its
	 * execute job.
	 */
	public void dropAll() {
		this.changeAllDropState(true);
	}

	public void dropNone() {
		this.changeAllDropState(false);
	}

	private void changeAllDropState(boolean state) {
		for (final GridItem rootItem : getGrid().getItems()) {
			if (rootItem.getData() != null) {
				ETOutline outline = (ETOutline)rootItem.getData();
				outline.setDropped(state);
			}
		}
		refresh();
	}



}
