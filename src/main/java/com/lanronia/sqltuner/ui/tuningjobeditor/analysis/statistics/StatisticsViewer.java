/*
 * Shows statistics rows in a grid tree where an expanded row can host a nested StatisticsViewer,
 * placed as an editor on an inserted child row. Subclasses build the columns, and they can
 * override getInnerGrid to supply the nested viewer. Call initialize after construction to turn on
 * headers, row resizing and column sorting, and call addExpandListener to hook expansion and
 * collapse. editorList links each expanded parent item to the editor on its child row, and the
 * resize, collapse, sort and dispose code all share it. A nested viewer reports its own expansions
 * through addParentExpandingListener, which makes the outer grid recompute its row heights.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis.statistics;

import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETMessages;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class StatisticsViewer extends CustomGridTreeViewer implements IChildTreeListener {
	/**
	 * Cap in pixels on a hosting row's height when useMaxHeightHint is set; an editor 350 pixels
	 * tall gets a 200-pixel row.
	 */
	private static final int MAX_HEIGHT = 200;
	
	private static final String SLASH_R = "\r"; //$NON-NLS-1$
	private static final String SLASH_T = "\t"; //$NON-NLS-1$
	// Control contents
	private Map<GridItem, GridEditor> editorList = new HashMap<GridItem, GridEditor>();
	/**
	 * Columns whose cell text is compared as floats rather than as text when sorting.
	 */
	private List<GridColumn> numericColumns = new LinkedList<GridColumn>();
	/**
	 * Column the sorter reads; initialize sets it to column 0, and compare relies on it being
	 * non-null.
	 */
	private GridColumn sortColumn;
	/**
	 * Outer viewers to notify when this viewer creates a nested editor, so they can resize the row
	 * that contains it.
	 */
	private List<IChildTreeListener> expandListener = new ArrayList<IChildTreeListener>();
	private boolean useMaxHeightHint;

	public StatisticsViewer(Composite parent, int style, ETTuningJobManager tjpManager) {
		super(parent, style);
	}

	/**
	 * Does nothing beyond createViewerColumns when the grid is disposed or has no columns.
	 */
	public void initialize() {
		createViewerColumns();
		if (!getGrid().isDisposed() && getGrid().getColumnCount() >= 1) {
			getGrid().setHeaderVisible(true);
			getGrid().addListener(SWT.Resize, new Listener() {
				
				public void handleEvent(Event event) {
					// Each hosting row is sized to its nested control's preferred height, so a
					// nested grid that grows or shrinks changes its row.
					for (GridEditor edit : editorList.values()) {
						int height = edit.getEditor().computeSize(-1, -1, false).y;
						if(useMaxHeightHint){
							height = Math.min(MAX_HEIGHT, height);
						}
						edit.getItem().setHeight(height);
					}
				}
			});
			setSorter();
			// Starts with column 0 showing no sort indicator, so compare returns 0 and the content
			// order is kept until a header is clicked.
			sortColumn = getGrid().getColumn(0);
			sortColumn.setSort(SWT.NONE);
			GridColumn[] columns = getGrid().getColumns();
			for (int i = 0; i < columns.length; i++) {
				GridColumn gridColumn = columns[i];
				gridColumn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GridColumn column = (GridColumn) e.item;
						
						// Switching to another column clears the old column's indicator, so only
						// one column shows a sort direction.
						if (!sortColumn.equals(column)) {
							sortColumn.setSort(SWT.NONE);
							sortColumn = column;
						}
						// Clicks cycle NONE to UP to DOWN to UP; in compare, UP sorts descending
						// and DOWN sorts ascending.
						switch (column.getSort()) {
							case SWT.NONE:
							case SWT.DOWN:
								column.setSort(SWT.UP);
								break;
							case SWT.UP:
								column.setSort(SWT.DOWN);
								break;
							default:
						}
						// refresh re-sorts; the sorter first collapses any expanded rows, because
						// nested editors are tied to specific items.
						refresh();
					}
				});
			}
		}
	}

	protected abstract void createViewerColumns();
	
	public void addExpandListener() {
		addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
				// The expansion event gives only the element, so the matching grid item is found
				// by comparing item data.
				GridItem parentItem = getItemByEvent(event);
				disposeEditor(parentItem);
				refresh(parentItem);
				// Copies the keys first, because disposeEditor removes entries from editorList
				// during the loop.
				Set<GridItem> gridItems = new HashSet<GridItem>();
				gridItems.addAll(editorList.keySet());
				for (GridItem item : gridItems) {
					disposeEditor(item);
				}
				// After the collapse refresh, the remaining nested editors are rebuilt on freshly
				// created child rows.
				for (GridItem item : gridItems) {
					createEditorForItem(item);
				}
				refreshItemsFromContentProvider();
			}
			
			public void treeExpanded(TreeExpansionEvent event) {
				GridItem parentItem = getItemByEvent(event);
				createEditorForItem(parentItem);
			}
			
			private GridItem getItemByEvent(TreeExpansionEvent event) {
				GridItem parentItem = null;
				for (GridItem tempItem : getGrid().getItems()) {
					if (tempItem != null && !tempItem.isDisposed() && tempItem.getData() != null && tempItem.getData().equals(event.getElement())) {
						parentItem = tempItem;
						break;
					}
				}
				return parentItem;
			}
		});
	}
	
	/**
	 * Does nothing unless getInnerGrid returns a viewer; the default returns null, so only
	 * subclasses that override it get nested rows.
	 */
	private void createEditorForItem(GridItem parentItem) {
		if (parentItem == null || parentItem.isDisposed()) {
			return;
		}
		StatisticsViewer innerGrid = getInnerGrid(parentItem);
		if (innerGrid != null) {
			addInnerGridContextMenu(innerGrid);
			GridEditor gridEditor = new GridEditor(getGrid());
			gridEditor.grabHorizontal = true;
			gridEditor.grabVertical = true;
			gridEditor.horizontalAlignment = SWT.LEFT;
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.horizontalSpan = 2;
			innerGrid.getGrid().setLayoutData(gridData);
			innerGrid.getGrid().setHeaderVisible(true);
			GridItem newItem = createExpandedItem(parentItem);
			int h = innerGrid.getControl().computeSize(-1, -1, false).y;
			newItem.setHeight(h);
			gridEditor.setEditor(innerGrid.getControl(), newItem, 0);
			editorList.put(parentItem, gridEditor);
			// Lets outer viewers react, which in turn fires their resize handling through
			// childExpanded.
			notifyListeners();
		}
	}

	protected StatisticsViewer getInnerGrid(GridItem parentItem) {
		return null;
	}

	protected GridItem createExpandedItem(GridItem parentItem) {
		// Inserts the hosting row as the first child of the parent.
		GridItem newItem = new GridItem(parentItem, SWT.NONE, 0);
		// The span counts the extra columns covered, so with 5 columns a span of 4 lets cell 0
		// stretch across columns 0 to 4.
		newItem.setColumnSpan(0, parentItem.getParent().getColumnCount() - 1);
		return newItem;
	}
	
	private void addInnerGridContextMenu(final StatisticsViewer gridViewer) {
		// Setup copy context menu
		Menu menu = new Menu(gridViewer.getControl());
		final MenuItem itemCopy = new MenuItem(menu, SWT.PUSH);
		itemCopy.setText(ETMessages.StatisticsCopy);
		itemCopy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyToClipboardFromInnerGrid(gridViewer);
			}
		});
		gridViewer.getGrid().addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// Copy is greyed out when nothing is selected in the nested grid.
				itemCopy.setEnabled(!gridViewer.getSelection().isEmpty());
			}
		});
		gridViewer.getGrid().setMenu(menu);
		
		// Bind key to copy hotkey
		try {
			final KeyStroke copyKeyStroke = KeyStroke.getInstance("Ctrl+c"); //$NON-NLS-1$
			gridViewer.getControl().addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// determine if this key press matches the copy
					if ( copyKeyStroke != null
							&& copyKeyStroke.getNaturalKey() == e.keyCode
							&& (copyKeyStroke.getModifierKeys() & e.stateMask) == copyKeyStroke.getModifierKeys()) {
						copyToClipboardFromInnerGrid(gridViewer);
					}
				}
			});
		} catch ( ParseException px ) {
		}
	}
	
	/**
	 * Disposes the nested control, then the hosting child row, then the editor, and removes the
	 * map entry even when none was stored.
	 */
	private void disposeEditor(GridItem item) {
		GridEditor gridEditor = editorList.get(item);
		if (gridEditor != null) {
			if (gridEditor.getEditor() != null) {
				gridEditor.getEditor().dispose();
			}
			if (gridEditor.getItem() != null && !gridEditor.getItem().isDisposed()) {
				gridEditor.getItem().dispose();
			}
			gridEditor.dispose();
		}
		editorList.remove(item);
		
	}

	public void disposeAllEditors() {
		// Iterates over a copy, because disposeEditor removes entries from editorList.
		Set<Entry<GridItem, GridEditor>> entrySet = new HashSet<Entry<GridItem, GridEditor>>(editorList.entrySet());
		for (Entry<GridItem, GridEditor> entry : entrySet) {
			GridItem key = entry.getKey();
			disposeEditor(key);
		}
	}
	
	/**
	 * Closes every top-level row and rebuilds the nested editors that remain after each collapse,
	 * following the same steps as the collapse handler.
	 */
	private void colapseAllEditors() {
		List<GridItem> parentItems = getParentItems();
		for (GridItem parentItem : parentItems) {
			parentItem.setExpanded(false);
			disposeEditor(parentItem);
			refresh(parentItem);
			Set<GridItem> gridItems = new HashSet<GridItem>();
			gridItems.addAll(editorList.keySet());
			for (GridItem item : gridItems) {
				disposeEditor(item);
			}
			for (GridItem item : gridItems) {
				createEditorForItem(item);
			}
			refreshItemsFromContentProvider();
		}
	}

	private void copyToClipboardFromInnerGrid(StatisticsViewer gridViewer) {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		String content = getSelectionTextContent(gridViewer);
		// An empty selection gives an empty string, and in that case the clipboard is left
		// unchanged.
		if (content.length() > 0) {
			clipboard.setContents(new Object[] { content }, new Transfer[] { TextTransfer.getInstance() });
		}
		clipboard.dispose();
	}

	/**
	 * Builds tab-separated text for each selected row in grid order; every visible cell, including
	 * an empty one, is followed by a tab, and each row ends with a carriage return. For example,
	 * cells "a" and "" give "a\t\t\r". The selection must be a StructuredSelection.
	 */
	private String getSelectionTextContent(StatisticsViewer gridViewer) {
		String content = "";
		ISelection selection = gridViewer.getSelection();
		int columnCount = gridViewer.getGrid().getColumnCount();
		for (GridItem item : gridViewer.getGrid().getItems()) {
			if (item.getData() != null && ((StructuredSelection)selection).toList().contains(item.getData())) {
				for (int i = 0; i < columnCount; i++) {
					if (gridViewer.getGrid().getColumn(i).isVisible()) {
						if (item.getText(i).length() > 0) {
							content = content += item.getText(i);
						}
						content += SLASH_T;
					}
				}
				content += SLASH_R;
			}
		}
		return content;
	}
	
	public String getSelectionTextContent() {
		return getSelectionTextContent(this);
	}
	
	public void addNumericColumn(GridColumn column) {
		numericColumns.add(column);
	}
	
	/**
	 * Returns only the top-level items, and an empty list when the grid is disposed.
	 */
	private List<GridItem> getParentItems() {
		List<GridItem> items = new ArrayList<GridItem>();
		if (!getGrid().isDisposed()) {
			for (GridItem item : getGrid().getItems()) {
				if (item.getParentItem() == null) {
					items.add(item);
				}
			}
		} else {
			return items;
		}
		return items;
	}
	
	private void setSorter() {
		this.setSorter(new ViewerSorter() {
			
			@Override
			public void sort(Viewer viewer, Object[] elements) {
				// Reordering would leave the nested editors on the wrong rows, so the expanded
				// rows are collapsed before sorting.
				if (editorList.size() > 0 && elements.length > 0) {
					colapseAllEditors();
				}
				super.sort(viewer, elements);
			}

			@Override
			public int compare(Viewer v, Object e1, Object e2) {
				int sortStyle = sortColumn.getSort();
				if (sortStyle == SWT.NONE) {
					return 0;
				}

				CustomGridTreeViewer tableViewer = (CustomGridTreeViewer) v;
				int sortColumnIndex = tableViewer.getGrid().indexOf(sortColumn);
				ColumnLabelProvider labelProvider = (ColumnLabelProvider) tableViewer.getLabelProvider(sortColumnIndex);
				
				String value1 = labelProvider.getText(e1);
				String value2 = labelProvider.getText(e2);
				
				// A null value is placed first when the direction is DOWN and last when it is UP.
				if ((value1 == null) || (value2 == null)) {
					if (value1 == null && value2 == null) {
						return 0;
					} else if (value1 == null) {
						return (sortStyle == SWT.DOWN ? Integer.MIN_VALUE : Integer.MAX_VALUE);
					} else if (value2 == null) {
						return (sortStyle == SWT.DOWN ? Integer.MAX_VALUE : Integer.MIN_VALUE);
					} else {
						return 0;
					}
				} else if (numericColumns.contains(sortColumn)) {
					// In numeric columns, blank and unparseable values rank the same way as null
					// ones.
					if (value1.length() == 0 && value2.length() == 0) {
						return 0;
					} else if (value1.length() == 0) {
						return (sortStyle == SWT.DOWN ? Integer.MIN_VALUE : Integer.MAX_VALUE);
					} else if (value2.length() == 0) {
						return (sortStyle == SWT.DOWN ? Integer.MAX_VALUE : Integer.MIN_VALUE);
					}
					
					Float cost1 = null;
					Float cost2 = null;
					
					// Each value is parsed on its own. Either failure ranks that
					// value like a blank.
					try {
						cost1 = Float.valueOf(value1.toString());
					} catch(NumberFormatException e) {
					}
					try {
						cost2 = Float.valueOf(value2.toString());
					} catch(NumberFormatException e) {
					}
					if (cost1 == null && cost2 == null) {
						return 0;
					}
					else if (cost1 == null) {
						return (sortStyle == SWT.DOWN ? Integer.MIN_VALUE : Integer.MAX_VALUE);
					} 
					else if (cost2 == null) {
						return (sortStyle == SWT.DOWN ? Integer.MAX_VALUE : Integer.MIN_VALUE);
					}
					else {
						// Compares numerically, so "3" comes before "10" under DOWN, and under UP
						// the order is 10 then 3.
						return (sortStyle == SWT.DOWN ? cost1.compareTo(cost2) : cost2.compareTo(cost1));
					}
				} else {
					// Text columns compare without regard to case, so "10" sorts before "3" under
					// DOWN.
					return (sortStyle == SWT.DOWN ? value1.toString().compareToIgnoreCase(value2.toString()) : value2.toString().compareToIgnoreCase(value1.toString()));
				}
			}
		});
	}

	private void notifyListeners() {
		for (IChildTreeListener listener : expandListener) {
			listener.childExpanded();
		}
	}

	public void addParentExpandingListener(IChildTreeListener listener) {
		expandListener.add(listener);
	}

	@Override
	public void childExpanded() {
		getGrid().notifyListeners(SWT.Resize, new Event());
		
	}

	public void setUseMaxHeightHint(boolean useMaxHeightHint) {
		this.useMaxHeightHint = useMaxHeightHint;
	}
}
