/*
 * Abstract tree grid viewer for tuning results that builds grouped columns for case status, name
 * and SQL text, cost, elapsed time and execution metrics. It sorts by the clicked column and
 * cascades check state through the case tree. Groups start collapsed, so only columns marked as
 * summary show until a group is expanded. Extended metric columns are tracked in a list and shown
 * or hidden from the stored server type and enabled flag, both at build time and whenever
 * setExtendedStatisticsEnabled is called. Checking a case also checks its qualifying ancestors and
 * all descendants, with model notifications paused per change and one refresh per cascade.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.execution.MetricFormat;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.QualityBarChartCellRenderer;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.ResultsBaseGridViewerCostCellRender;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.ResultsBaseGridViewerElapsedTimeCellRender;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class ResultsBaseGridViewer extends BaseGridViewer
{
	/**
	 * These defaults apply until setExtendedStatisticsEnabled supplies real values, so the first
	 * column build uses the enabled flag and the Oracle metric list.
	 */
	private boolean extendedStatisticsEnabled = true;
	private EnumServerType serverType = EnumServerType.ORACLE;
	/**
	 * Holds only the extended group's metric columns; the rows-returned column is left out, so its
	 * visibility is never changed.
	 */
	private List<GridColumn> extendedStatisticsColumns;
    /**
     * At least one integer digit, two to four fraction digits and grouping in threes, so 1234567.5
     * prints as 1,234,567.50.
     */
    private final static DecimalFormat COST_FORMATTER= new DecimalFormat ("###,###,####,###,##0.00##"); //$NON-NLS-1$

	public ResultsBaseGridViewer(ETTuningJobEditorResultsPage page, Composite parent, int style)
	{
		super(page, parent, style);
		// The sorter is set here; the column listeners switch it into user-sort mode on the first
		// header click.
		setSorter(new ResultsGridViewerSorter());
	}

	@Override
	public void setProvider()
	{
		setContentProvider(new ETTuningResultsContentProvider(this));
	}

	@Override
	public void initNotificationHandler()
	{
		updater = new TuningResultsNotificationHandler(this);
	}

	@Override
	public void initFields()
	{
		// Must run before initializeGridControl, which clears and fills this list and then reads
		// it through updateExtendedStatisticsColumns.
		extendedStatisticsColumns = new ArrayList<GridColumn>();
	}

	@Override
	protected void initializeGridControl()
	{
		// Lets the label providers' getToolTipText results appear as cell tooltips.
		ColumnViewerToolTipSupport.enableFor(this, ToolTip.NO_RECREATE);
		Grid grid = getGrid();
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_BOTH);
		data.heightHint = 40;
		grid.setLayoutData(data);
		grid.setHeaderVisible(true);

		// SQL statement checked column
		GridColumnGroup sqlGroup = new LeftAlignedGridColumnGroup(getGrid(), SWT.CENTER, getBackgroundColorForRenderer());
		sqlGroup.setText(ETMessages.ResultsBaseGridViewer_6);
		sqlGroup.setExpanded(false);

		GridColumn checkMarkColumn = new GridColumn(sqlGroup, SWT.NONE);
		checkMarkColumn.setWidth(30);
		checkMarkColumn.setResizeable(false);

		GridViewerColumn checkMarkViewerColumn = new GridViewerColumn(this, checkMarkColumn);
		checkMarkViewerColumn.setLabelProvider(new ResultsCaseStatusLabelProvider(getDatasourceId()));

		// SQL name column
		final GridColumn sqlStatementNameColumn = new GridColumn(sqlGroup, SWT.NONE);
		sqlStatementNameColumn.setWidth(160);
		// This is the tree column, so the expand controls for child cases appear in the name
		// column.
		sqlStatementNameColumn.setTree(true);
		sqlStatementNameColumn.setText(ETMessages.ResultsBaseGridViewer_0);
		GridViewerColumn sqlStatementNameViewerColumn = new GridViewerColumn(this, sqlStatementNameColumn);
		sqlStatementNameViewerColumn.setLabelProvider(new ResultsNameLabelProvider(getDatasourceId()));

		// SQL text column
		GridColumn sqlStatementTextColumn = new GridColumn(sqlGroup, SWT.NONE);
		sqlStatementTextColumn.setWidth(240);
		sqlStatementTextColumn.setWordWrap(true);
		sqlStatementTextColumn.setDetail(true); // hidden by default
		sqlStatementTextColumn.setText(ETMessages.ResultsBaseGridViewer_1);
		GridViewerColumn sqlStatementTextViewerColumn = new GridViewerColumn(this, sqlStatementTextColumn);
		sqlStatementTextViewerColumn.setLabelProvider(new ResultsSQLTextLabelProvider(getDatasourceId()));

		// Cost and relative cost columns
		GridColumnGroup costGroup = new LeftAlignedGridColumnGroup(getGrid(), SWT.CENTER | SWT.TOGGLE, getBackgroundColorForRenderer());
		costGroup.setExpanded(false);
		costGroup.setText(ETMessages.ResultsBaseGridViewer_3);
		
		GridColumn absoluteCostColumnGrid = new GridColumn(costGroup, SWT.RIGHT);
		absoluteCostColumnGrid.setWidth(86);
		absoluteCostColumnGrid.setText(ETMessages.ResultsBaseGridViewer_5);
		ResultsBaseGridViewerCostCellRender costRender = new ResultsBaseGridViewerCostCellRender();
		absoluteCostColumnGrid.setCellRenderer(costRender);
		
		GridViewerColumn absoluteCostColumn = new GridViewerColumn(this, absoluteCostColumnGrid);
		absoluteCostColumn.setLabelProvider(new ResultsColumnLabelProvider(getDatasourceId())
		{
			@Override
			public String getText(Object element)
			{
				ETTuningCase tuningCase = (ETTuningCase)element;
				// A case without a cost shows an empty cell rather than a formatted zero.
				return (tuningCase.getCost() == null ? null : COST_FORMATTER.format(tuningCase.getCost()));
			}
		});

		GridColumn relativeCostColumnGrid = new GridColumn(costGroup, SWT.NONE);
		relativeCostColumnGrid.setWidth(86);
		relativeCostColumnGrid.setText(ETMessages.ResultsBaseGridViewer_4);
		
		final QualityBarChartCellRenderer relativeCostRenderer = new QualityBarChartCellRenderer();
		relativeCostColumnGrid.setCellRenderer(relativeCostRenderer);
		relativeCostColumnGrid.setSummary(false);
		// The bar renderer owns colors that are released when its column is disposed.
		relativeCostColumnGrid.addDisposeListener(new DisposeListener()
		{		
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				relativeCostRenderer.disposeColors();				
			}
		});
		GridViewerColumn relativeCostColumn = new GridViewerColumn(this, relativeCostColumnGrid);
		relativeCostColumn.setLabelProvider(new ResultsColumnLabelProvider(getDatasourceId()));

		// Elapsed time and relative elapsed time columns
		GridColumnGroup elapsedTimeGroup = new LeftAlignedGridColumnGroup(getGrid(), SWT.CENTER | SWT.TOGGLE, getBackgroundColorForRenderer());
		elapsedTimeGroup.setExpanded(false);
		elapsedTimeGroup.setText(ETMessages.ResultsBaseGridViewer_7);

		GridColumn absoluteElapsedTimeColumn = new GridColumn(elapsedTimeGroup, SWT.RIGHT);
		absoluteElapsedTimeColumn.setWidth(100);
		absoluteElapsedTimeColumn.setText(ETMessages.ResultsBaseGridViewer_11);
		
		ResultsBaseGridViewerElapsedTimeCellRender elapsedTimeRender = new ResultsBaseGridViewerElapsedTimeCellRender();
		absoluteElapsedTimeColumn.setCellRenderer(elapsedTimeRender);
		
		GridViewerColumn absoluteElapsedTimeViewerColumn = new GridViewerColumn(this, absoluteElapsedTimeColumn);
		absoluteElapsedTimeViewerColumn.setLabelProvider(new TuningStatsColumnLabelProvider(
				ETEnumExecutionMetrics.ELAPSED_TIME, getDatasourceId()));
		
		GridColumn relativeElapsedTimeColumn = new GridColumn(elapsedTimeGroup, SWT.NONE);
		relativeElapsedTimeColumn.setWidth(86);
		relativeElapsedTimeColumn.setText(ETMessages.ResultsBaseGridViewer_4);
		
		final QualityBarChartCellRenderer relativeElapsedTimeRenderer = new QualityBarChartCellRenderer();
		relativeElapsedTimeColumn.setCellRenderer(relativeElapsedTimeRenderer);
		relativeElapsedTimeColumn.setSummary(false);
		relativeElapsedTimeColumn.addDisposeListener(new DisposeListener()
		{		
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				relativeElapsedTimeRenderer.disposeColors();				
			}
		});
		GridViewerColumn relativeElapsedTimeViewerColumn = new GridViewerColumn(this, relativeElapsedTimeColumn);
		relativeElapsedTimeViewerColumn.setLabelProvider(new ResultsColumnLabelProvider(getDatasourceId()));
		
		// Rows returned column in the elapsed time group
		ETEnumExecutionMetrics[] metrics = TunerUIUtils.getOrderedExecutionMetrics();
		
		// Index 0 of the ordered metrics is skipped here and in the extended loop below; this loop
		// only adds the rows-returned column to the elapsed time group, not to the tracked list.
		for (int i = 1; i < metrics.length; ++i)
		{
			ETEnumExecutionMetrics metric = metrics[i];
			
			if (metric == ETEnumExecutionMetrics.ROWS_RETURNED)
			{
				GridColumn executionResultColumn = new GridColumn(elapsedTimeGroup, SWT.RIGHT);
				executionResultColumn.setWidth(105);
				executionResultColumn.setText(MetricsDescriptionUtil.getMetricDescription(metric));
				executionResultColumn.setSummary(false); // hidden by default
				GridViewerColumn executionResultViwerColumn = new GridViewerColumn(this, executionResultColumn);
				executionResultViwerColumn.setLabelProvider(new TuningStatsColumnLabelProvider(
						metric, getDatasourceId()));
			}
		}

		GridColumnGroup extendedexecutionResultsColumnGroup = new LeftAlignedGridColumnGroup(getGrid(), SWT.CENTER | SWT.TOGGLE, getBackgroundColorForRenderer());
		extendedexecutionResultsColumnGroup.setExpanded(false);
		extendedexecutionResultsColumnGroup.setText(ETMessages.ResultsBaseGridViewer_8);
		
		// Resets the tracked list so that a second build does not keep columns from an earlier
		// one.
		extendedStatisticsColumns.clear();
		
		for (int i = 1; i < metrics.length; ++i)
		{
			ETEnumExecutionMetrics metric = metrics[i];
			
			if (metric != ETEnumExecutionMetrics.ROWS_RETURNED)
			{
				GridColumn executionResultColumn = new GridColumn(extendedexecutionResultsColumnGroup, SWT.RIGHT);
				// The index counts positions in the ordered metric array, including any
				// rows-returned slot. For example, metrics at positions 1 and 2 get 86 pixels,
				// while the one at position 3 gets 105 pixels yet still shows in the summary.
				executionResultColumn.setWidth(i < 3 ? 86 : 105);	// leading metrics are 86 pixels, the rest 105 pixels
				executionResultColumn.setText(MetricsDescriptionUtil.getMetricDescription(metric));
				// The metric is stored on the column so shouldBeVisible can read it back.
				executionResultColumn.setData(metric);
				executionResultColumn.setSummary(i < 4);	// only the leading metrics show in summary
				GridViewerColumn executionResultViwerColumn = new GridViewerColumn(this, executionResultColumn);
				executionResultViwerColumn.setLabelProvider(new TuningStatsColumnLabelProvider(metric, getDatasourceId()));
				
				extendedStatisticsColumns.add(executionResultColumn);
			}
		}
		
		// Show or hide extended statistics based on server type and preference
		updateExtendedStatisticsColumns();
	}
	
	private String getDatasourceId()
	{
		// The id is read from the editor's tuning job manager each time a column's label provider
		// is created.
		return page.getEditor().getTuningJobManager().getDatasourceID();
	}

	@Override
	protected void addListeners()
	{
		super.addListeners();
		
		for (GridColumn column : getGrid().getColumns())
		{
			column.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					((ResultsGridViewerSorter)getSorter()).setUserSort();
					
					GridColumn column = (GridColumn)e.item;
					// Clicking a different column clears the old column's sort arrow before it
					// becomes the sort column.
					if (!sortColumn.equals(column))
					{
						sortColumn.setSort(SWT.NONE);
						sortColumn = column;
					}

					// The first click sorts up and later clicks toggle between up and down;
					// clicking never returns a column to unsorted.
					switch (column.getSort())
					{
						case SWT.NONE:
						{
							column.setSort(SWT.UP);
							break;
						}
						case SWT.UP:
						{
							column.setSort(SWT.DOWN);
							break;
						}
						case SWT.DOWN:
						{							
							column.setSort(SWT.UP);							
							break;
						}
					}
					// The refresh re-sorts the rows in the new direction.
					refresh();
				}
			});
		}
	}
	
	private void setCheckedAncestors(ETTuningCase tuningCase)
	{
		// Only non-simple cases and root cases are selected on the way up
		if ((tuningCase.getType() != ETTuningCaseType.SIMPLE) || (tuningCase.getParent() == null))
		{
			// Notification delivery is turned off around each selection change so that no change
			// notification reaches adapters; setCheckedCascade refreshes the view once afterwards.
			tuningCase.eSetDeliver(false);
			tuningCase.setSelected(true);
			tuningCase.eSetDeliver(true);
		}

		// The walk continues to the root, even past simple cases it leaves unchanged.
		if (tuningCase.getParent() != null)
		{
			setCheckedAncestors(tuningCase.getParent());
		}
	}

	private void setCheckedDescendants(ETTuningCase tuningCase, boolean checked)
	{
		tuningCase.eSetDeliver(false);
		tuningCase.setSelected(checked);
		tuningCase.eSetDeliver(true);

		// Descendants get the same state whatever their type.
		for (ETTuningCase childCase : tuningCase.getChildrenCases())
		{	
			setCheckedDescendants(childCase, checked);
		}
	}
	
	private void setCheckedCascade(ETTuningCase tuningCase, boolean checked)
	{
		// Unchecking leaves ancestors as they are; only checking pulls them up.
		if(checked)
		{
			setCheckedAncestors(tuningCase);
		}
		setCheckedDescendants(tuningCase, checked);
		refresh();
	}
	
	@Override
	public void setCheckAll(boolean check)
	{
		// Each root item with a case runs its own cascade, so the grid refreshes once per root.
		for (GridItem rootItem : getGrid().getRootItems())
		{
			if (rootItem.getData() != null)
			{
				ETTuningCase originalCase = (ETTuningCase) rootItem.getData();		
				setCheckedCascade(originalCase, check);
			}
		}
	}
	
	private static class TuningStatsColumnLabelProvider extends ResultsColumnLabelProvider
	{
		private ETEnumExecutionMetrics metric;
		
		public TuningStatsColumnLabelProvider(ETEnumExecutionMetrics metric, String datasourceId)
		{
			super(datasourceId);
			this.metric = metric;
		}

		@Override
		public String getText(Object element)
		{
			ETTuningCase tuningCase = (ETTuningCase)element;
			
			// Cases without statistics show an empty cell instead of a formatted metric.
			if (!tuningCase.getStatistics().isEmpty())
			{
				return new MetricFormat(tuningCase).format(metric);
			}
			
			return null;
		}
	}
	
	public boolean isExtendedStatisticsEnabled()
	{
		return extendedStatisticsEnabled;
	}

	public void setExtendedStatisticsEnabled(boolean extendedStatisticsEnabled, EnumServerType serverType)
	{
		this.extendedStatisticsEnabled = extendedStatisticsEnabled;
		this.serverType = serverType;
		
		// Visibility is recomputed immediately for every tracked column.
		updateExtendedStatisticsColumns();
	}

	private void updateExtendedStatisticsColumns()
	{
		for (GridColumn col : extendedStatisticsColumns)
		{
			col.setVisible(shouldBeVisible(col.getData()));
		}
	}

	private boolean shouldBeVisible(Object object)
	{
		ETEnumExecutionMetrics metric = (ETEnumExecutionMetrics)object;

		// With no server type, no extended column is visible, whatever the flag says.
		if (serverType == null)
		{
			return false;
		}
		
		boolean visible = false;

		if (isExtendedStatisticsEnabled())
		{
			// A column is visible only when its metric is in the ordered list for the server:
			// value 2 uses the Oracle list, 1 the DB2 list and 4 the SQL Server list, and any
			// other value leaves it hidden.
			switch (serverType.getValue())
			{
			case 2:
				visible = ETEnumExecutionMetrics.getOrderedExecutionMetricsForOracle().contains(metric);
				break;

			case 1:
				visible = ETEnumExecutionMetrics.getOrderedExecutionMetricsForDB2().contains(metric);
				break;

			case 4:
				visible = ETEnumExecutionMetrics.getOrderedExecutionMetricsForSQLServer().contains(metric);
				break;
			}
		}

		return visible;
	}
}
