/*
 * Builds the summary grid of a tuning job editor's results page, where each row is a tuning case.
 * Its columns sit in three groups: SQL identity (status, name with a check box, catalog, schema,
 * text, table and view counts), elapsed time before and after tuning, and analysis (case counts,
 * plus index tallies drawn by a custom cell renderer). The viewer registers as a model change
 * listener on the tuning job manager in addListeners and removes itself in dispose. It must be
 * linked to a results grid through setResultsGrid, because check-box toggles refresh that grid
 * and, once generatingComplete is set, the cases column counts only the descendants that pass that
 * grid's filters.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.dboptimizer.core.license.Workflow;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;
import com.lanronia.diagram.emf.Table;
import com.lanronia.diagram.emf.View;
import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IDataSourceChangedListener;
import com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningCaseDeltaChangeEnum;
import com.lanronia.sqltuner.core.utils.IndexElementComparator;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.ResultsCaseViewerFilter;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddDatabaseObjectAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddSQLFileAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.AddSQLTextAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor.Messages;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.IndexAnalysisComposite;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.dnd.GridViewerDropAdapter;
import com.lanronia.talon.core.commands.IConnectCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SummaryBaseGridViewer extends BaseGridViewer implements IModelChangeListener {

	/**
	 * Padding prefix that turns a count into a two-character, right-aligned string in the indexes
	 * column renderer.
	 */
	private static final String SP = " ";

	/**
	 * Set only by setResultsGrid and dereferenced by getFilteredCases and by the check-box
	 * listener, so it must be assigned before a check box is toggled or generatingComplete becomes
	 * true.
	 */
	private ETTuningResultsGridViewer resultsGridViewer;
	/**
	 * Added as a filter to the results grid in setResultsGrid, which makes it one of the filters
	 * getFilteredCases applies.
	 */
	private ResultsCaseViewerFilter filters = new ResultsCaseViewerFilter();

	/**
	 * Kept so that updateMenu can enable or disable the item again later; it stays null until
	 * addRefreshSource has built the menu.
	 */
	private MenuItem itemRefreshSources;

	/**
	 * Switches the cases column from counting every descendant to counting only the descendants
	 * that pass the filters, ignoring any that are filtered out.
	 */
	private boolean generatingComplete;

	private SQLTextPasteAction pasteAction;
	/**
	 * Fetched lazily by the indexes renderer and disposed when the indexes column is disposed.
	 */
	private Color suggestIndexColor;

	/**
	 * Installs the summary sorter at construction, so the header-click handler in addListeners has
	 * a sorter to drive when it changes a column's sort direction.
	 */
	public SummaryBaseGridViewer(ETTuningJobEditorResultsPage page, Composite parent, int viewerType) {
		super(page, parent, viewerType);
		setSorter(new SummaryGridViewerSorter());
	}
	

	@Override
	public void setProvider() {
		setContentProvider(new SummaryResultsContentProvider());
	}

	@Override
	public void initNotificationHandler() {
		updater = new TuningSourceNotificationHandler(this);
	}

	@Override
	protected boolean shouldIncludeChildrenInSelection() {
		return true;
	}

	/**
	 * Adds the shared filter before refreshing, so the results grid applies the filter straight
	 * away.
	 */
	public void setResultsGrid(ETTuningResultsGridViewer resultGrid) {
		this.resultsGridViewer = resultGrid;
		this.resultsGridViewer.addFilter(this.filters);
		this.resultsGridViewer.refresh();
	}

	@Override
	protected void initializeGridControl() {
		// NO_RECREATE keeps the same tooltip shell for each cell instead of building a new one on
		// every hover.
		ColumnViewerToolTipSupport.enableFor(this, ColumnViewerToolTipSupport.NO_RECREATE);
		Grid grid = getGrid();

        /* Specify the layout of the grid data */
		GridData data = new GridData(GridData.FILL_BOTH);
		// A small preferred height; FILL_BOTH then lets the grid grow to fill the space the parent
		// gives it.
		data.heightHint = 40;
		grid.setLayoutData(data);

		grid.setHeaderVisible(true);

		GridColumnGroup sqlGroup = new LeftAlignedGridColumnGroup(this.getGrid(), SWT.CENTER, getBackgroundColorForRenderer());
		sqlGroup.setText(ETMessages.SummaryBaseGridViewer_6);
		// The SQL group opens collapsed.
		sqlGroup.setExpanded(false);

		// Narrow status column with a fixed width of 30 pixels; its label provider shows the state
		// of the case.
		GridColumn checkMarkColumn = new GridColumn(sqlGroup, SWT.NONE);
		checkMarkColumn.setWidth(30);
		checkMarkColumn.setResizeable(false);
		GridViewerColumn checkMarkViewerColumn = new GridViewerColumn(this, checkMarkColumn);
		checkMarkViewerColumn.setLabelProvider(new CaseStatusLabelProvider(getDatasourceId()));


		// SWT.CHECK puts a check box in this column, which is column index 1 of the grid; the
		// selection listener reads it with getChecked(1).
		GridColumn sqlStatementNameColumn = new GridColumn(sqlGroup, SWT.CHECK);
		sqlStatementNameColumn.setWidth(105);
		sqlStatementNameColumn.setText(ETMessages.SummaryBaseGridViewer_0);
		GridViewerColumn sqlStatementNameViewerColumn = new GridViewerColumn(this, sqlStatementNameColumn);
		sqlStatementNameViewerColumn.setLabelProvider(new NameLabelProvider(getDatasourceId()));
		
		// Uses the live datasource's server type when one is set, and otherwise the server type
		// stored on the tuning job.
		EnumServerType serverType;
		IETDatasource datasource = page.getEditor().getTuningJobManager().getDatasource();
		if(datasource == null) {
			serverType = page.getEditor().getTuningJob().getServerType();
		} else {
			serverType = datasource.getServerType();
		}
		GridColumn catalogColumn = new GridColumn(sqlGroup, SWT.NONE);
		catalogColumn.setWidth(70);
		catalogColumn.setWordWrap(true);
		catalogColumn.setText(ETMessages.SummaryBaseGridViewer_1);
		final GridViewerColumn catalogViewerColumn = new GridViewerColumn(this, catalogColumn);
		catalogViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()){
			// Shows the case's own catalog; if that is empty and the viewer has input, it falls
			// back to the manager's catalog for the case, and to an empty string when both are
			// empty.
			public String getText(Object element) {
				String catalog = ((ETTuningCase)element).getCatalog();
				if (StringUtils.isEmpty(catalog) && getInput() != null) {
					catalog = ((ETTuningJobManager)getInput()).getCatalog((ETTuningCase)element);
				}
				return StringUtils.isEmpty(catalog) ? "" : catalog;
			}
			@Override
			public Color getForeground(Object element) {
				ETTuningCase tcase = (ETTuningCase) element;
				if(StringUtils.isEmpty(tcase.getCatalog()) && getInput() != null 
						&& StringUtils.isEmpty(((ETTuningJobManager)getInput()).getCatalog(tcase))){
					return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
				}
				if(StringUtils.isEmpty(tcase.getCatalog())){
					return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
				}
				return super.getForeground(element);
			};
		});
		// The catalog column is shown only when the server type is SQL Server or Sybase.
		catalogViewerColumn.getColumn().setVisible(serverType.equals(EnumServerType.SQLSERVER) || serverType.equals(EnumServerType.SYBASE));
		// When the datasource changes, this listener reads the tuning job's server type again. If
		// that server type has no catalogs, it clears the catalog on the manager and on every root
		// case, so no value is kept that the new server cannot use. It then shows or hides the
		// column to match.
		page.getEditor().getTuningJobManager().addDataSourceChangedListener(new IDataSourceChangedListener(){
			public void dataSourceChanged(String newDataSourceID) {
				final boolean supportsCatalogs = page.getEditor().getTuningJob().getServerType().equals(EnumServerType.SQLSERVER)
						|| page.getEditor().getTuningJob().getServerType().equals(EnumServerType.SYBASE);
				if(!supportsCatalogs)
				{
					page.getEditor().getTuningJobManager().setCatalog(null);
					for(ETTuningCase tcase : page.getEditor().getTuningJobManager().getRootCases())
					{
						tcase.setCatalog(null);
					}
				}
				catalogViewerColumn.getColumn().setVisible(supportsCatalogs);

			}});

		GridColumn schemaColumn = new GridColumn(sqlGroup, SWT.NONE);
		schemaColumn.setWidth(70);
		schemaColumn.setWordWrap(true);
		schemaColumn.setText(ETMessages.SummaryBaseGridViewer_2);
		GridViewerColumn schemaViewerColumn = new GridViewerColumn(this, schemaColumn);
		schemaViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()) {

			// Works like the catalog column: the case's schema first, then the manager's schema
			// for the case, then an empty string.
			public String getText(Object element) {
				String schema = ((ETTuningCase)element).getSchema();
				if (StringUtils.isEmpty(schema) && getInput() != null) {
					schema = ((ETTuningJobManager)getInput()).getSchema((ETTuningCase)element);
				}
				return StringUtils.isEmpty(schema) ? "" : schema;
			}

			// Uses the same color rules as the catalog column: dark gray when no schema is found
			// anywhere, gray when the schema is inherited, default when the case sets it.
			public Color getForeground(Object element) {
				ETTuningCase tcase = (ETTuningCase) element;
				if(StringUtils.isEmpty(tcase.getSchema()) && getInput() != null 
						&& StringUtils.isEmpty(((ETTuningJobManager)getInput()).getSchema(tcase))){
					return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
				}
				if(StringUtils.isEmpty(tcase.getSchema())){
					return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
				}
				return super.getForeground(element);
			};

		});

		GridColumn sqlStatementTextColumn = new GridColumn(sqlGroup, SWT.NONE);
		sqlStatementTextColumn.setWidth(140);
		sqlStatementTextColumn.setWordWrap(true);
		sqlStatementTextColumn.setDetail(true);
		sqlStatementTextColumn.setText(ETMessages.SummaryBaseGridViewer_3);
		GridViewerColumn sqlStatementTextViewerColumn = new GridViewerColumn(this, sqlStatementTextColumn);
		sqlStatementTextViewerColumn.setLabelProvider(new SummarySQLTextLabelProvider(getDatasourceId()));


		GridColumn tablesColumn = new GridColumn(sqlGroup, SWT.RIGHT);
		tablesColumn.setWidth(60);
		tablesColumn.setWordWrap(true);
		tablesColumn.setText(ETMessages.SummaryBaseGridViewer_4);
		GridViewerColumn tablesViewerColumn = new GridViewerColumn(this, tablesColumn);
		tablesViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()) {
			// Counts the Table nodes among the query's container nodes. A case with no query gets
			// null, which leaves the cell blank, while a query without tables shows "0".
			public String getText(Object element) {
				ETTuningCase tuningCase = (ETTuningCase) element;
				RootQuery query = tuningCase.getQuery();
				int cnt = 0;
				if (query != null) {
					for (ContainerNode databaseObject : query.getContainerNodes(false, false, true, true)) {
						if (databaseObject instanceof Table) {
							cnt++;
						}
					}
				}

				return query == null ? null : String.valueOf(cnt);
			}
		});

		GridColumn viewsColumn = new GridColumn(sqlGroup, SWT.RIGHT);
		viewsColumn.setWidth(60);
		viewsColumn.setWordWrap(true);
		viewsColumn.setText(ETMessages.SummaryBaseGridViewer_5);
		GridViewerColumn viewsViewerColumn = new GridViewerColumn(this, viewsColumn);
		viewsViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()) {
			// Same as the tables column, but counts View nodes; the cell is blank when there is no
			// query.
			public String getText(Object element) {
				ETTuningCase tuningCase = (ETTuningCase) element;
				RootQuery query = tuningCase.getQuery();
				int cnt = 0;
				if (query != null) {
					for (ContainerNode databaseObject : query.getContainerNodes(false, false, true, true)) {
						if (databaseObject instanceof View) {
							cnt++;
						}
					}
				}

				return query == null ? null : String.valueOf(cnt);
			}
		});


		GridColumnGroup timeGroup = new LeftAlignedGridColumnGroup(this.getGrid(), SWT.CENTER, getBackgroundColorForRenderer());
		timeGroup.setText(ETMessages.SummaryBaseGridViewer_7);

		GridColumn notTunedColumn = new GridColumn(timeGroup, SWT.RIGHT);
		notTunedColumn.setWidth(80);		
		notTunedColumn.setText(ETMessages.SummaryBaseGridViewer_8);
		GridViewerColumn notTunedViewerColumn = new GridViewerColumn(this, notTunedColumn);
		notTunedViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()) {
			// Elapsed time of the row's own case, before tuning; the cell is blank when the case
			// has no statistics.
			public String getText(Object element) {
				ETTuningCase tuningCase = (ETTuningCase) element;
				if (!tuningCase.getStatistics().isEmpty()) {
					return new MetricFormat(tuningCase).format(ETEnumExecutionMetrics.ELAPSED_TIME);
				}
				return null;
			}
		});

		GridColumn tunedColumn = new GridColumn(timeGroup, SWT.RIGHT);
		tunedColumn.setWidth(80);
		tunedColumn.setText(ETMessages.SummaryBaseGridViewer_9);
		GridViewerColumn tunedViewerColumn = new GridViewerColumn(this, tunedColumn);
		tunedViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()) {
			// Shared between getText and determineTimeImproval; getText resets it to the row case
			// before each search.
			private ETTuningCase minValueCase;
			// Shows the lowest elapsed time found among the case and its descendants. For example,
			// a root at 500 with children at 300 and 200, where the 200 child has a grandchild at
			// 150, ends with minValueCase on the grandchild and shows 150.
			public String getText(Object element) {
				ETTuningCase tuningCase = (ETTuningCase) element;
				if (!tuningCase.getStatistics().isEmpty()) {
					minValueCase = tuningCase;
					determineTimeImproval(tuningCase);

					return new MetricFormat(minValueCase).format(ETEnumExecutionMetrics.ELAPSED_TIME);
				}
				return null;
			}

			/**
			 * Walks the descendant cases and keeps the one with the lowest elapsed time.
			 */
			private void determineTimeImproval(ETTuningCase tuningCase) {
				for (ETTuningCase child : tuningCase.getChildrenCases()) {
					// Chained-statement children that have no statistics are skipped, and so are
					// their descendants.
					if (child.getStatistics().isEmpty() && child.getType() == ETTuningCaseType.CHAINED_STATEMENT) {
						continue;
					}
					
					BigDecimal value = child.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME);
					// Any child without an elapsed time is skipped, and so is its subtree, because
					// the recursion below is never reached.
					if (value == null) {
						continue;
					}

					// The row case may have statistics without an ELAPSED_TIME entry. In that case
					// the first child with a value replaces it.
					BigDecimal minValue = minValueCase.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME);
					if (minValue == null || value.compareTo(minValue) < 0) {
						minValueCase = child;
					}

					// Recursion only goes into children that have an elapsed time, and it keeps
					// comparing against the current minimum.
					determineTimeImproval(child);
				}
			}
		});


		GridColumnGroup analysisGroup = new LeftAlignedGridColumnGroup(this.getGrid(), SWT.CENTER, getBackgroundColorForRenderer());
		analysisGroup.setText(ETMessages.SummaryBaseGridViewer_10);

		GridColumn casesColumn = new GridColumn(analysisGroup, SWT.RIGHT);
		casesColumn.setWidth(60);
		casesColumn.setText(ETMessages.SummaryBaseGridViewer_11);
		GridViewerColumn casesViewerColumn = new GridViewerColumn(this, casesColumn);
		casesViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()) {
			// Before generation is complete, this counts every descendant. After that, it counts
			// the filtered cases minus one, taking the row case itself out of the filtered list,
			// and leaves the cell blank when the result is zero.
			public String getText(Object element) {
				ETTuningCase tcase = (ETTuningCase)element;
				Integer cases;
				if(!generatingComplete)
				{
					cases = countAllChildrens(tcase);
				}
				else
				{
					cases = getFilteredCases(tcase).size() - 1;
					if(!new Integer(0).equals(cases))
					{
						return cases.toString();
					}
					return null;
				}
				return cases.toString();
			}

			// Adds the number of direct children at each level, so a leaf gives 0, and a root with
			// two children that each have one child gives 2 + 1 + 1 = 4.
			private Integer countAllChildrens(ETTuningCase tuningCase )
			{
				List<ETTuningCase> childrenCases = tuningCase.getChildrenCases();
				Integer result = childrenCases.size();
				for(ETTuningCase tCase : childrenCases)
				{
					result += countAllChildrens(tCase);
				}
				return result;
			}
		});


		GridColumn indexesColumn = new GridColumn(analysisGroup, SWT.NONE);
		indexesColumn.setWidth(100);
		indexesColumn.setText(ETMessages.SummaryBaseGridViewer_12);
		GridViewerColumn indexesViewerColumn = new GridViewerColumn(this, indexesColumn);
		indexesViewerColumn.setLabelProvider(new SummaryColumnLabelProvider(getDatasourceId()));

		// Lets the default renderer paint the cell first, then draws four colored index counts
		// over it.
		indexesViewerColumn.getColumn().setCellRenderer(new DefaultCellRenderer() {
			@SuppressWarnings("restriction")
			@Override
			public void paint(GC gc, Object value) {
				super.paint(gc, value);

				if (value instanceof GridItem) {
					int existent = 0;
					int inactive = 0;
					int suggested = 0;

					int used = 0;

					GridItem item = (GridItem)value;
					ETTuningCase tcase = (ETTuningCase)(item.getData());
					if (tcase != null && tcase.getQuery() != null) {
						// A used index is counted only as used. An unused one counts as inactive
						// if it is a candidate, else as existent if its resolution is EXISTING,
						// else as suggested if flagged so. Any other index is not counted.
						for (Index element : tcase.getIndexes()) {
							if (element.isUsed()) {
								used++;
							} else {
								if (element.isCandidate()) {
									inactive++;
								} else if (IndexElementComparator.AnalysisResolution.get(element) == IndexElementComparator.AnalysisResolution.EXISTING) {
									existent++;
								} else if (element.isSuggested()) {
									suggested++;
								}
							}
						}

						// Text starts 8 pixels in and one eighth of the cell height down, less one
						// pixel; for a cell at y = 20 that is 24 high, that gives 20 - 1 + 3 = 22.
						Rectangle cellBounds = item.getBounds(getColumn());
						int xPosition = cellBounds.x + 8;
						int yPosition = cellBounds.y - 1 + cellBounds.height / 8;
						// Each count gets a slot as wide as the string "100" plus 2 pixels, and
						// the four slots are drawn one after another.
						int textSpacerWidth = gc.stringExtent(String.valueOf(100)).x + 2; //should work for most fonts

						// The color is fetched again when it is missing or has been disposed,
						// because the dispose listener can release it.
						if (SummaryBaseGridViewer.this.suggestIndexColor == null || SummaryBaseGridViewer.this.suggestIndexColor.isDisposed()) {
							SummaryBaseGridViewer.this.suggestIndexColor = IndexAnalysisComposite.getSuggestIndexItemColor();
						}
						gc.setForeground(SummaryBaseGridViewer.this.suggestIndexColor);

						//format numbers, each should be right aligned on width of 2 digits
						String str = SP + suggested;
						// The last two characters of the padded string are drawn, so 5 shows as "
						// 5" and 12 shows as "12"; slot order is suggested, used, inactive,
						// existent.
						gc.drawString(str.substring(str.length() - 2), xPosition, yPosition);

						//format numbers, each should be right aligned on width of 2 digits
						gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GREEN));
						str = SP + used;
						gc.drawString(str.substring(str.length() - 2), xPosition + textSpacerWidth, yPosition);

						//format numbers, each should be right aligned on width of 2 digits
						gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_BLUE));
						str = SP + inactive;
						gc.drawString(str.substring(str.length() - 2), xPosition + 2 * textSpacerWidth, yPosition);


						//format numbers, each should be right aligned on width of 2 digits
						gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
						str = SP + existent;
						gc.drawString(str.substring(str.length() - 2), xPosition + 3 * textSpacerWidth, yPosition);
					}
				}
			}
		});

		// Releases the color this viewer cached once the indexes column goes away.
		indexesViewerColumn.getColumn().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (SummaryBaseGridViewer.this.suggestIndexColor != null && !SummaryBaseGridViewer.this.suggestIndexColor.isDisposed()) {
					SummaryBaseGridViewer.this.suggestIndexColor.dispose();
				}
			}
		});
	}	

	/**
	 * Builds the list of cases from a list holding only tCase. It keeps each case that every
	 * filter of the results grid selects, with each filter called with a null viewer and a null
	 * parent element. The &= calls every filter even after one has rejected the case.
	 */
	private List<ETTuningCase> getFilteredCases(ETTuningCase tCase)
	{
		List<ETTuningCase> root = new ArrayList<ETTuningCase>();
		root.add(tCase);
		List<ETTuningCase> allCases = TuningCaseUtils.getAllCases(root);
		List<ETTuningCase> filteredElements = new ArrayList<ETTuningCase>();
		ViewerFilter[] filters = resultsGridViewer.getFilters();
		boolean passesFilter;
		for(ETTuningCase tcase : allCases)
		{
			passesFilter = true;
			for (ViewerFilter filter : filters)
			{
				passesFilter &= filter.select(null, null, tcase);
			}
			if(passesFilter)
			{
				filteredElements.add(tcase);
			}
		}
		return filteredElements;
	}
	
	/**
	 * Read when each label provider is created in initializeGridControl, so those providers get
	 * the datasource ID in effect at that time.
	 */
	protected String getDatasourceId()
	{
		return page.getEditor().getTuningJobManager().getDatasourceID();
	}
	
	/* (non-Javadoc)
	 * @see com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener#modelChanged(org.eclipse.emf.common.notify.Notification)
	 */
	public void modelChanged(Notification event) {
		// Reacts only to SET notifications whose new value is a list or a RootQuery. asyncExec
		// queues the refresh on the display thread, so this method can be called from any thread.
		if (event.getEventType() == Notification.SET && 
				(event.getNewValue() instanceof List<?> || event.getNewValue() instanceof RootQuery)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					SummaryBaseGridViewer.this.refresh();
				}
			});
		}
	}

	public void handlerChanged(TuningJobControllerEvent event) {
	}

	@Override
	protected void addNewSqlText(Menu menu) {
		// Each of these menu builders creates a push item with an icon and a label, and hands its
		// action to addWidgetListener to be run when the item is chosen.
		MenuItem newSqlTest = new MenuItem(menu, SWT.PUSH);
		newSqlTest.setImage(ETIconManager.getImage(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.GENERAL_SQL)));
		newSqlTest.setText(Messages.TuningJobResultsTabContributor_1);
		addWidgetListener(newSqlTest, new AddSQLTextAction(page.getEditor()));
	}

	@Override
	protected void addExtractFromDatabaseObject(Menu menu) {
		MenuItem extractFromDatabaseObject = new MenuItem(menu, SWT.PUSH);
		extractFromDatabaseObject.setImage(ETIconManager.getImage(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.DATABASE)));
		extractFromDatabaseObject.setText(Messages.TuningJobResultsTabContributor_2);
		addWidgetListener(extractFromDatabaseObject, new AddDatabaseObjectAction(page.getEditor()));
	}

	@Override
	protected void addImportFromFileWorkspace(Menu menu) {
		MenuItem importFromFileWorkspace = new MenuItem(menu, SWT.PUSH);
		importFromFileWorkspace.setImage(ETIconManager.getImage(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.SQL_EDITOR)));
		importFromFileWorkspace.setText(Messages.TuningJobResultsTabContributor_3);
		addWidgetListener(importFromFileWorkspace, new AddSQLFileAction(page.getEditor(), AddSQLFileAction.EnumSQLFileType.WORKSPACE));
	}

	@Override
	protected void addimportFromFileSystem(Menu menu) {
		MenuItem importFromFileSystem = new MenuItem(menu, SWT.PUSH);
		importFromFileSystem.setImage(ETIconManager.getImage(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.SQL_EDITOR)));
		importFromFileSystem.setText(Messages.TuningJobResultsTabContributor_0);
		addWidgetListener(importFromFileSystem, new AddSQLFileAction(page.getEditor(), AddSQLFileAction.EnumSQLFileType.FILE_SYSTEM));
	}

	@Override
	protected void addRefreshSource(Menu menu) {
		// The item is enabled only while the trial license allows the TUNE workflow. updateMenu
		// checks this again later.
		itemRefreshSources = new MenuItem(menu, SWT.PUSH);
		itemRefreshSources.setText(ETMessages.SummaryBaseGridViewer_14);
		itemRefreshSources.setImage(getCachedImage(ETSharedImageEnum.REFRESH));
		itemRefreshSources.setEnabled(TrialLicenseManager.canUse(Workflow.TUNE));
		itemRefreshSources.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refreshes the sources after a connection. If the connection finishes through the
				// callback, the refresh runs with syncExec on the display thread and also rebuilds
				// the catalog cache for the datasource. If connectToProvider returns true, the
				// same flag reset and full refresh run directly, without rebuilding the cache.
				if (TunerUIUtils.connectToProvider(true, true, page.getEditor().getTuningJob(), new IConnectCallback() {
					@Override
					public void onConnect()
					{
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								page.setDatasourceChanged(false);
								page.getCatalogsCache().reinitCache(getDatasourceID(), false);
								page.getEditor().getTuningJobManager().refreshAll(TuningCaseDeltaChangeEnum.ALL);
							}
						});
					}
				})) {
					page.setDatasourceChanged(false);
					page.getEditor().getTuningJobManager().refreshAll(TuningCaseDeltaChangeEnum.ALL);
				}
			}
		});

		// Separator that follows the refresh item.
		new MenuItem(menu, SWT.SEPARATOR);
	}

	public void updateMenu() {
		// Runs later on the display thread and skips the item if the menu has not been built yet
		// or has been disposed.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (itemRefreshSources != null && !itemRefreshSources.isDisposed()) {
					itemRefreshSources.setEnabled(TrialLicenseManager.canUse(Workflow.TUNE));
				}
			}
		});
	}

	@Override
	protected void addListeners() {
		// Registers this viewer for model changes before the base listeners are added; dispose
		// removes it again.
		page.getEditor().getTuningJobManager().addModelChangeListener(this);

		super.addListeners();

		Grid grid = getGrid();

		grid.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				// Only check-box events on grid items are handled. The case's selected flag is set
				// to the state of the check box in column 1, and the results grid is refreshed so
				// that it shows the new selection.
				if (!(event.item instanceof GridItem)) {
					return;
				}

				if (event.detail == SWT.CHECK) {
					if (!((GridItem)event.item).getChecked(1)) {
						ETTuningCase tcase = (ETTuningCase)event.item.getData();
						tcase.setSelected(false);
					} else {
						ETTuningCase tcase = (ETTuningCase)event.item.getData();
						tcase.setSelected(true);
					}

					resultsGridViewer.refresh();
				}
			}
		});

		try {
			// A key press runs the paste action when its key code matches V and its state mask
			// contains all the modifiers of the keystroke, so Ctrl+Shift+V also matches. The
			// keystroke string is fixed, so the ParseException branch is not expected to run.
			final KeyStroke pasteKeyStroke = KeyStroke.getInstance("Ctrl+v"); //$NON-NLS-1$
			getControl().addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if(pasteKeyStroke != null && pasteKeyStroke.getNaturalKey() == e.keyCode && (pasteKeyStroke.getModifierKeys() & e.stateMask) == pasteKeyStroke.getModifierKeys())
						getPasteAction().run();
				}
			}); 
		} catch (ParseException e1) {
		}

        // Clicking a header moves sorting to that column and clears the sort mark on the column
        // sorted before; sortColumn must not be null. Sorting toggles NONE or DOWN to UP and UP to
        // DOWN, then the viewer refreshes to re-sort.
        GridColumn gridColumn[] = getGrid().getColumns();
        for (int i = 0; i < gridColumn.length; i++) {
        	GridColumn column = gridColumn[i];
        	column.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			GridColumn column = (GridColumn) e.item;
        			if (!sortColumn.equals(column)) {
        				sortColumn.setSort(SWT.NONE);
        				sortColumn = column;
        			}
        			int dir = column.getSort();
        			switch (dir) {
        			case SWT.DOWN:
        			case SWT.NONE:
        				dir = SWT.UP;
        				break;
        			case SWT.UP:
        				dir = SWT.DOWN;
        			default:
        				break;
        			}
        			column.setSort(dir);
        			refresh();
        		}
        	});
        }

	}

	@Override
	public void dispose() {
		// The listener is removed before the base class disposes, so model notifications stop
		// before the widgets are torn down.
		page.getEditor().getTuningJobManager().removeModelChangeListener(this);
		super.dispose();
	}

	@Override
	protected void initDND() {
        int ops = 2007;
        // The drop adapter both lists the accepted transfer types and handles drops, using the
        // editor to add what is dropped.
        GridViewerDropAdapter dropAdaptor = new GridViewerDropAdapter(this, page.getEditor());
        addDropSupport(ops, dropAdaptor.getTransfers(), dropAdaptor);
	
	}

	@Override
	protected IAction getPasteAction() {
		// Created on first use and then reused for every Ctrl+V press.
		if (this.pasteAction == null) {
			this.pasteAction = new SQLTextPasteAction(page.getEditor());
		}
		return this.pasteAction;
	}
	
	/**
	 * Stores the flag, then refreshes later on the display thread so the cases column switches to
	 * filtered counts.
	 */
	public void setGeneratingComplete(boolean generatingComplete) {
		this.generatingComplete = generatingComplete;
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				refresh();
			}	
		});
	}
}
