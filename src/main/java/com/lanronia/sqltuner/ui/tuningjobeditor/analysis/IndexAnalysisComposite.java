/*
 * Builds an index analysis tab: a header row with a description label and buttons, then a
 * horizontal sash whose left part is a six-column grid of indexes and whose right part holds
 * components supplied by a subclass. The check state of each row lives in the checks map, and
 * every item update redraws the grid's check column from it; clicks on the check column write it
 * back. The grid is sorted by the clicked header, and a mouse-up on a row opens a cell editor.
 * Subclasses provide the description, script, editing support, validation and extra components.
 * createControl must run before setIndexes or removeIndexes, since it creates indexViewer.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.diagram.emf.Column;
import com.lanronia.diagram.emf.Index;
import com.lanronia.sqltuner.core.utils.IndexConfig;
import com.lanronia.sqltuner.core.utils.IndexElementComparator;
import com.lanronia.sqltuner.core.utils.SQLExecutionException;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.IManagedForm;

/**
 * <p>
 *
 * Index analysis composite abstract class.
 *
 */
public abstract class IndexAnalysisComposite extends BaseAnalysisTab {

	/**
	 * Source of truth for the check column (column 1): doUpdateItem draws the grid's checked flag
	 * from this map, so a refresh drops any grid check that was not recorded here first.
	 */
	private Map<Index, Boolean> checks = new HashMap<Index, Boolean>(); //check state per index
	/**
	 * Current sort column. It is set to column 0 in initializeIndexesGrid only when the grid has
	 * at least one column, and the sorter dereferences it.
	 */
	private GridColumn sortColumn;
	/**
	 * Bold font for suggested rows, created lazily in doUpdateItem, shared by all such rows and
	 * freed when the grid is disposed.
	 */
	private Font newIndexFont;
	private Color newIndexColor;

	protected CustomGridTableViewer indexViewer; //index viewer itself

	/**
	 * Constructor
	 * @param tuningJobEditorAnalysisPage
	 */
	public IndexAnalysisComposite(ETTuningJobEditorAnalysisPage tuningJobEditorAnalysisPage) {
		super(tuningJobEditorAnalysisPage);
	}

	/**
	 * @param parent  The parent Composite that will host the controls
	 * @param managedForm IManagedForm
	 *
	 */
	public void createControl(Composite parent, IManagedForm managedForm) {
		// Header composite with two columns: the description label takes the spare width and
		// createButtons adds the buttons beside it.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		Label desc = new Label(comp, SWT.LEFT);
		desc.setText(getDescriptionText());
		desc.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		adapt(desc);

		//Create buttons
		createButtons(comp);

		// The sash weights {75, 25} apply to its children in creation order, so the viewer must be
		// created before the additional components to get the larger share.
		CustomSashForm sash = new CustomSashForm(parent, SWT.HORIZONTAL);
		sash.setData("form", managedForm); //$NON-NLS-1$
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		createIndexesViewer(sash);
		createAdditionalComponents(sash);
		sash.hookResizeListener();
		sash.setWeights(new int[]{75, 25});
	}

	/**
	 * Text shown in the header label above the grid.
	 */
	protected abstract String getDescriptionText();

	/**
	 * Script returned by getExecutionScript for this tab.
	 */
	protected abstract String getScript();

	/**
	 * Called last in createIndexesViewer, once all six columns exist, so subclasses can attach
	 * editors to columns such as 1 and 5.
	 */
	protected abstract void setupEditingSupport();

	/**
	 * Called after new input is set and on every mouse-up over a grid row.
	 */
	protected abstract void validatePage();

	protected abstract void createAdditionalComponents(Composite parent);

	/**
	 * Sets index list. Tables viewer should be in a valid state.
	 * @param indexes list of {@link Index} to create
	 */
	protected void setIndexes(final List<Index> indexes) {
		// syncExec runs the update on the UI thread and blocks the caller until it ends, so this
		// may be called from a worker thread. The map is cleared first so entries for old indexes
		// do not linger. setAllChecked then marks every new index true, but only SUGGEST rows show
		// a tick, because doUpdateItem also requires the cell to be checkable.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (!indexViewer.getControl().isDisposed()){
					checks.clear();
					indexViewer.setInput(indexes.toArray());
					IndexAnalysisComposite.this.setAllChecked(true);
					indexViewer.refresh();
					validatePage();
				}
			}
		});
	}

	/**
	 * Removes a collection of indexes from ui view.
	 * @param indexes collection of {@link Index} to remove
	 */
	protected void removeIndexes(final Collection<Index> indexes) {
		// Copies the current input array into a list, removes each given index by equals and drops
		// its check entry, then sets the shorter array as the new input; with no input yet it does
		// nothing.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Object[] inputIndexObjects = (Object[])indexViewer.getInput();
				if(inputIndexObjects == null) {
					return;
				}

				ArrayList<Object> newInput = new ArrayList<Object>(Arrays.asList(inputIndexObjects));

				for(Index element : indexes) {
					newInput.remove(element);
					checks.remove(element);
				}

				indexViewer.setInput(newInput.toArray());
				indexViewer.refresh();

			}
		});
	}

	/**
	 * @return List of all checked indexes
	 */
	protected List<Index> getSelectedIndexes() {
		// Reads the grid's checked flags in column 1, not the checks map, so the list follows the
		// current display order.
		List<Index> list = new ArrayList<Index>();
		for (GridItem gridItem : indexViewer.getGrid().getItems()) {
			if (gridItem.getChecked(1)) {
				list.add((Index)gridItem.getData());
			}
		}
		return list;
	}

	/**
	 * Runs script
	 *
	 * @param script String SQL representation of index.
	 */
	protected void runScript(String script) {
		// The parser version comes from the job's datasource, the script is split into statements
		// by the fragment manager, and those statements run through TunerUtils. A parse
		// IOException is rethrown as SQLExecutionException, which must be unchecked since the
		// method declares no throws clause.
		EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersionByDatasource(
				analysisPage.getTuningJobManager().getDatasource());
		IFragmentManager manager = FragmentManagerFactory.createFragmentManager(parserVersion);
		try {
			manager.parse(script);
		} catch (IOException e) {
			throw new SQLExecutionException(e.getMessage());
		}
		TunerUtils.runStatements(manager.getStatements(), analysisPage.getTuningJobManager(), true);
	}

	/**
	 * Create indexes viewer
	 * @param parent
	 */
	protected void createIndexesViewer(Composite parent) {
		indexViewer = new CustomGridTableViewer(parent, SWT.DOUBLE_BUFFERED | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI){

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
				// After the default label update, redraws the check column and row colours from
				// the index state. Only SUGGEST rows are checkable; all others are grayed and
				// never show a tick. The foreground order is: used is dark green; candidate is
				// dark red if REDUNDANT, otherwise dark blue; SUGGEST gets the orange colour and a
				// bold name; anything else is dark shadow gray.
				super.doUpdateItem(widget, element, fullMap);
				if (!(widget instanceof GridItem))
					return;
				GridItem gridItem = (GridItem) widget;
				Index index = (Index) element;
				gridItem.setCheckable(1, IndexElementComparator.AnalysisResolution.get(index) == IndexElementComparator.AnalysisResolution.SUGGEST);
				gridItem.setGrayed(1, IndexElementComparator.AnalysisResolution.get(index) != IndexElementComparator.AnalysisResolution.SUGGEST);
				gridItem.setChecked(1, gridItem.getCheckable(1) && Boolean.TRUE.equals(checks.get(index)));
				if (index.isUsed()) {
					gridItem.setForeground(gridItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
				} else if (index.isCandidate()) {
					gridItem.setForeground(gridItem.getDisplay().getSystemColor(
							IndexElementComparator.AnalysisResolution.get(index) == IndexElementComparator.AnalysisResolution.REDUNDANT
									? SWT.COLOR_DARK_RED
									: SWT.COLOR_DARK_BLUE));
				} else if (IndexElementComparator.AnalysisResolution.get(index) == IndexElementComparator.AnalysisResolution.SUGGEST) {
					gridItem.setForeground(gridItem.getDisplay().getSystemColor(SWT.COLOR_MAGENTA));
					//create font and color lazily
					if (newIndexFont == null || newIndexFont.isDisposed()) {
						// Derives the bold font from the row's current font. It is built only once
						// and reused by every suggested row until disposed.
						FontData fontData = gridItem.getFont().getFontData()[0];
						fontData.setStyle(SWT.BOLD);
						newIndexFont = new Font(Display.getDefault(), fontData);
					}
					if (newIndexColor == null || newIndexColor.isDisposed()) {
						newIndexColor = getSuggestIndexItemColor();
					}
					gridItem.setFont(1, newIndexFont);
					gridItem.setForeground(newIndexColor);
				} else {
					gridItem.setForeground(gridItem.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				}
			}
		};
		// Frees the font and colour this class created. The icons come from the shared image cache
		// and are not disposed here.
		indexViewer.getControl().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (newIndexFont != null && !newIndexFont.isDisposed()) newIndexFont.dispose();
				if (newIndexColor != null && !newIndexColor.isDisposed()) newIndexColor.dispose();
			}
		});
		indexViewer.getGrid().setHeaderVisible(true);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan = 3;
		indexViewer.getGrid().setLayoutData(data);
		//support tooltips
		ColumnViewerToolTipSupport.enableFor(indexViewer);

		// Columns must exist before initializeIndexesGrid, because that method takes column 0 as
		// the sort column and adds header listeners only to columns present at that point.
		createViewerColumns(indexViewer);

		initializeIndexesGrid(indexViewer);
		initContextMenu();
		updateActions();
		// Expects the input to be an Object[], which is what setIndexes and removeIndexes always
		// pass.
		indexViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer v, Object arg1, Object arg2) {
			}
		});
		// With SWT.NONE the order is left as given. Column 0 (the icon) sorts with
		// IndexElementComparator, reversed for SWT.UP. Other columns compare label text with
		// String.compareTo, which is case sensitive; e.g. for "IX_B" and "IX_a" under SWT.DOWN the
		// result is negative, because 'B' sorts before 'a', so "IX_B" comes first.
		indexViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer v, Object e1, Object e2) {
				if (sortColumn.getSort() == SWT.NONE) {
					return 0;
				}
				CustomGridTableViewer tableViewer = (CustomGridTableViewer) v;
				int sortColumnIndex = tableViewer.getGrid().indexOf(sortColumn);
				if (sortColumnIndex == 0 && e1 instanceof Index && e2 instanceof Index) {
					return sortColumn.getSort() == SWT.DOWN
							? IndexElementComparator.instance().compare((Index) e1, (Index) e2)
									: IndexElementComparator.instance().compare((Index) e2, (Index) e1);
				}
				ColumnLabelProvider labelProvider =
						(ColumnLabelProvider) tableViewer.getLabelProvider(sortColumnIndex);
				return
						sortColumn.getSort() == SWT.DOWN ?
								labelProvider.getText(e1).compareTo(labelProvider.getText(e2)) :
									labelProvider.getText(e2).compareTo(labelProvider.getText(e1));
			}
		});
		indexViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateActions();
			}
		});

		// Records clicks on the check column (event.index 1) into the map. It stores checked AND
		// checkable, so a grayed row can never be stored as true by a click.
		indexViewer.getGrid().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.item instanceof GridItem && event.index == 1) {
					GridItem item = (GridItem) event.item;
					Index index = (Index) item.getData();
					checks.put(index, item.getChecked(1) && item.getCheckable(1));
				}
			}
		});

		// refresh(true) also updates labels, so every row is redrawn through doUpdateItem after a
		// space-key toggle.
		indexViewer.getGrid().addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				//refresh check states on space key
				if (e.keyCode == 32) {
					indexViewer.refresh(true);
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

		});

		setupEditingSupport();
	}

	/**
	 * Sets up column sorting and cell editor activation of the grid view
	 * @param viewer
	 */
	private void initializeIndexesGrid(final CustomGridTableViewer viewer) {
		// Starts with column 0 sorted SWT.DOWN. Skipped entirely on a disposed grid or one with no
		// columns, in which case neither sorting nor editor activation is set up.
		if (!viewer.getGrid().isDisposed() && viewer.getGrid().getColumnCount() >= 1) {
			sortColumn = viewer.getGrid().getColumn(0);
			sortColumn.setSort(SWT.DOWN);
			final GridColumn[] columns = viewer.getGrid().getColumns();
			for (int i=0; i<columns.length; i++) {
				// Choosing a different header clears the old column's sort mark. The chosen column
				// then cycles: NONE or UP become DOWN, DOWN becomes UP; e.g. clicking Name three
				// times gives DOWN, UP, DOWN.
				columns[i].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GridColumn column = (GridColumn) e.item;
						if (!sortColumn.equals(column)) {
							sortColumn.setSort(SWT.NONE);
							sortColumn = column;
						}
						switch(column.getSort()) {
						case SWT.NONE:
						case SWT.UP:
							column.setSort(SWT.DOWN);
							break;
						case SWT.DOWN:
							column.setSort(SWT.UP);
							break;
						default:
							break;
						}
						viewer.refresh();
					}
				});
			}

			// Clicks below the last row find no item and are ignored. Otherwise the page is
			// validated first, then columns 1 and 5 are tried in that order: a column is edited
			// only if the click lies in its cell and more than 17 pixels past the cell's left
			// edge. Any other click falls back to editing column 5; e.g. a click 10 pixels into
			// the name cell edits column 5.
			viewer.getGrid().addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(Event event) {
					Point point = new Point(event.x, event.y);
					GridItem item = viewer.getGrid().getItem(point);
					if (item == null) return;
					validatePage();
					int[] editorIndexes = new int[] {1, 5};
					for (int editorIndex : editorIndexes) {
						// Bounds are relative to the grid, so the offset from the cell's left x is
						// what is tested against 17.
						if (item.getBounds(editorIndex).contains(point) && point.x - item.getBounds(editorIndex).x > 17) {
							viewer.editElement(item.getData(), editorIndex);
							return;
						}
					}
					viewer.editElement(item.getData(), 5);
				}
			});
		}
	}

	/**
	 * Initializes Grid columns
	 * @param viewer
	 */
	private void createViewerColumns(final CustomGridTableViewer viewer) {
		// Creation order fixes the indexes the rest of the class relies on: 0 icon, 1 name with
		// check, 2 schema, 3 table, 4 columns, 5 type.
		GridViewerColumn resolutionColumn = new GridViewerColumn(viewer, SWT.NONE);
		resolutionColumn.getColumn().setWidth(25);
		resolutionColumn.setLabelProvider(new GridColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (element instanceof Index) {
					Index index = (Index) element;
					final Image img;
					// EXISTING indexes are split by used, candidate or unused; REDUNDANT has its
					// own icon; every other resolution, SUGGEST included, gets the new-index icon.
					// Non-Index elements get the undefined image.
					switch (IndexElementComparator.AnalysisResolution.get(index)) {
					case EXISTING:
						if (index.isUsed()) {
							img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.GOOD_INDEX);
						} else if (index.isCandidate()) {
							img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.CANDIDATE_INDEX);
						} else {
							img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNUSED_INDEX);
						}
						break;
					case REDUNDANT:
						img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.REDUNDANT_INDEX);
						break;
					default:
						img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.NEW_INDEX);
						break;
					}
					return img;
				}
				return ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNDEFINED);
			}
			@Override
			public String getText(Object element) {
				return ""; //$NON-NLS-1$
			}
			@Override
			public String getToolTipText(Object element) {
				return getIndexToolTipText(element);
			}
		});

		// SWT.CHECK makes this the check column (index 1) that doUpdateItem, the selection
		// listener and getSelectedIndexes all read.
		GridViewerColumn nameColumn = new GridViewerColumn(viewer, SWT.CHECK);
		nameColumn.getColumn().setWidth(170);
		nameColumn.getColumn().setText(ETMessages.IndexAnalysisTab_03);
		nameColumn.setLabelProvider(new GridColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				return null;
			}
			@Override
			public String getText(Object element) {
				return ((Index) element).getName();
			}
			@Override
			public String getToolTipText(Object element) {
				return getIndexToolTipText(element);
			}
		});
		nameColumn.getColumn().setCellRenderer(new IndexNameCellRenderer());

		GridViewerColumn schemaColumn = new GridViewerColumn(viewer, SWT.NONE);
		schemaColumn.getColumn().setWidth(100);
		schemaColumn.getColumn().setText(ETMessages.IndexAnalysisTab_04);
		schemaColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Index) element).getParentIdentifiedObject().getObjectIdentifier().getSchema();
			}
		});

		GridViewerColumn tableColumn = new GridViewerColumn(viewer, SWT.NONE);
		tableColumn.getColumn().setWidth(105);
		tableColumn.getColumn().setText(ETMessages.IndexAnalysisTab_05);
		tableColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Index) element).getParentIdentifiedObject().getObjectIdentifier().getName();
			}
		});

		GridViewerColumn columnIndexColumn = new GridViewerColumn(viewer, SWT.NONE);
		columnIndexColumn.getColumn().setWidth(170);
		columnIndexColumn.getColumn().setText(ETMessages.IndexAnalysisTab_06);
		columnIndexColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Joins column names in collection order with ", "; e.g. columns ID and NAME give
				// "ID, NAME", and an index without columns gives "".
				StringBuilder name = new StringBuilder();
				Collection<Column> cols = ((Index) element).getColumns();
				List<String> columns = new ArrayList<String>(cols.size());
				for (Column column : cols) {
					columns.add(column.getName());
				}
				if (cols.size() > 0) {
					name.append(columns.get(0));
					for (int i=1; i<columns.size(); i++) {
						name.append(", "); //$NON-NLS-1$
						name.append(columns.get(i));
					}
				}
				return name.toString();
			}
		});

		GridViewerColumn typeColumn = new GridViewerColumn(viewer, SWT.NONE);
		typeColumn.getColumn().setWidth(95);
		typeColumn.getColumn().setText(ETMessages.IndexAnalysisTab_07);
		typeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The displayed type depends on the server type of the job's datasource, so the
				// same index can read differently on different servers.
				return IndexConfig.getDisplayText(analysisPage.getTuningJobManager().getDatasource().getServerType(), (Index) element);
			}
		});
	}

	/**
	 * Resolution is checked before usage here, while doUpdateItem checks usage first, so a used
	 * index that is SUGGEST gets the suggest tooltip but green text. Non-Index elements return
	 * null, so no tooltip appears.
	 */
	private String getIndexToolTipText(Object element) {
		if (element != null && element instanceof Index) {
			Index indexElement = (Index)element;
			switch (IndexElementComparator.AnalysisResolution.get(indexElement)) {
			case SUGGEST:
				return ETMessages.IndexAnalysisTab_28;
			case REDUNDANT:
				return ETMessages.IndexAnalysisTab_29;
			default:
				if (indexElement.isUsed()) {
					return ETMessages.IndexAnalysisTab_30;
				} else if (indexElement.isCandidate()) {
					return ETMessages.IndexAnalysisTab_31;
				} else {
					return ETMessages.IndexAnalysisTab_32;
				}
			}
		}
		return null;

	}

	@Override
	public Viewer getViewer() {
		return indexViewer;
	}

	@Override
	protected String getExecutionScript() {
		return getScript();
	}

	@Override
	protected void setAllChecked(boolean checked) {
		// Sets the flag for every input row, including uncheckable ones; those still show no tick,
		// because doUpdateItem requires checkable. updateActions runs even when there is no input.
		Object[] inputIndexObjects = (Object[])indexViewer.getInput();
		if (inputIndexObjects != null) {
			for (Object element : inputIndexObjects) {
				checks.put((Index) element, checked);
			}
			indexViewer.refresh();
		}
		updateActions();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getSelectionTextContent() {
		// Builds tab-separated text of the selected rows in grid order, visible columns only. Each
		// cell is followed by a tab and each row ends with "\r"; e.g. visible cells "", "IX1",
		// "dbo" give "\tIX1\tdbo\t\r". The cast assumes the viewer returns a StructuredSelection.
		String content = ""; //$NON-NLS-1$
		ISelection selection = indexViewer.getSelection();
		int columnCount = indexViewer.getGrid().getColumnCount();
		for (GridItem item : indexViewer.getGrid().getItems()) {
			if (item.getData() != null && item.getData() instanceof Index) {
				List<Index> selections = ((StructuredSelection)selection).toList();
				if (selections.contains(item.getData())) {
					for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
						if (!indexViewer.getGrid().getColumn(columnIndex).isVisible()) continue;
						if (item.getText(columnIndex).length() > 0) {
							content += item.getText(columnIndex);
						}
						content += "\t"; //$NON-NLS-1$
					}
					content += "\r"; //$NON-NLS-1$
				}
			}
		}
		return content;
	}

	/**
	 * Color for new suggested indexes
	 */
	public static Color getSuggestIndexItemColor() {
		// Returns a new Color on each call, which the caller must dispose; doUpdateItem stores it
		// in newIndexColor so the grid's dispose listener frees it.
		return new Color(Display.getDefault(), new RGB(230, 115, 0));
	}

}
