/*
 * Shows per-table statistics for the selected tuning case in a grid whose rows expand into nested
 * grids, and turns the checked tables into a statistics script. refresh schedules a background job
 * that runs ExtractTableStatiscticsAction; its list goes through setTabelsStatistics to the UI
 * thread, which sets it as viewer input and snapshots check states into the checks map. Columns
 * come from the EnumStatistics and EnumTableModification lists for the datasource's server type,
 * and rows with modifications open second-level grids whose rows can open a third level. execute
 * builds a script from the checked top-level rows and runs it as an
 * OptimizationScriptExecutionJob. Both jobs register with the tuning data jobs manager while
 * running, and neither is rescheduled while a previous instance is still pending.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.execution.OptimizationScriptExecutionJob;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.TableModificationElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.core.utils.StatisticColumnUtil;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatistics;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatisticsGroup;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableModification;
import com.lanronia.sqltuner.ui.tuningjobeditor.TreeContentProviderAdapter;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExtractTableStatiscticsAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.statistics.StatisticsViewer;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.LeftAlignedGridColumnGroup;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class TableStatisticsTab extends BaseAnalysisTab
{
  /** the single quote */
  private static final String SINGLEQUOTE = "'";

  /** the tree viewer */
  private StatisticsViewer treeViewer;

  /**
   * Check state of each top-level row, keyed by its element; setChecks rebuilds it from the grid
   * and doUpdateItem reapplies it, so an item that the viewer updates keeps its checkbox state.
   */
  private Map<TableStatisticsElement, Boolean> checks = new HashMap<>();

  /**
   * The Constructor.
   *
   * @param tuningJobEditorAnalysisPage
   */
  public TableStatisticsTab(ETTuningJobEditorAnalysisPage tuningJobEditorAnalysisPage)
  {
    super(tuningJobEditorAnalysisPage);

  }

  /**
   * The grid is created last and given horizontalSpan 2, so it sits below the description label
   * and the buttons, spanning both columns of the two-column layout.
   */
  public Composite createContents(Composite parent)
  {
    String description = ETMessages.TableStatisticsTab_01;

    // Main composite
    final Composite comp = new Composite(parent, SWT.NONE);
    comp.setLayout(new GridLayout(2, false));
    comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // description
    final Label desc = new Label(comp, SWT.NONE);
    desc.setText(description);
    desc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

    adapt(desc);

    createButtons(comp);

    createTableStatisticsViewer(comp);

    return comp;
  }

  /**
   * Called from the refresh job's worker thread; results are dropped when the selected case is no
   * longer the same object the job started with. Widgets are touched only in asyncExec, and
   * disposal is rechecked because the tab may close before the runnable runs.
   */
  public void setTabelsStatistics(final ETTuningCase tuningCase, final List<TableStatisticsElement> tableStats)
  {
    if (analysisPage.getSelectedTuningCase() == tuningCase)
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          if (treeViewer != null && !treeViewer.getGrid().isDisposed())
          {
            treeViewer.setInput(tableStats.toArray(new TableStatisticsElement[tableStats.size()]));
            setChecks();
          }

        }
      });
    }
  }

  /**
   * Create the table statistics tree
   *
   * @param parent
   */
  protected void createTableStatisticsViewer(Composite parent)
  {
    // The three overrides supply the main columns, a nested grid for each expanded row, and
    // restoration of top-level check states before each item update.
    treeViewer = new StatisticsViewer(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI, analysisPage.getTuningJobManager())
    {

      @Override
      protected void createViewerColumns()
      {
        createMainTreeViewerColumns();

      }

      @Override
      protected StatisticsViewer getInnerGrid(GridItem parentItem)
      {
        return createInnerGridViewer(parentItem);
      }

      @Override
      protected void doUpdateItem(Item item, Object element)
      {
        if (item != null && element != null && item instanceof GridItem)
        {
          GridItem gridItem = (GridItem)item;

          // Only top-level rows carry checkboxes; an element missing from the map keeps whatever
          // state the item already has.
          if (gridItem.getParentItem() == null && checks.get(element) != null)
          {
            gridItem.setChecked(checks.get(element).booleanValue());
          }
        }

        super.doUpdateItem(item, element);
      }

    };

    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.horizontalSpan = 2;
    treeViewer.getGrid().setLayoutData(data);

    treeViewer.initialize();

    addStatisticsGridListeners();
    updateActions();

    // setup of cotent provider (list of TableStatisticelement)
    treeViewer.setContentProvider(new TreeContentProviderAdapter()
    {

      // A table row is expandable only when it has at least one modification; expanding it leads
      // to createInnerGridViewer through getInnerGrid.
      @Override
      public boolean hasChildren(Object element)
      {
        if (element instanceof TableStatisticsElement)
        {
          if (((TableStatisticsElement)element).getModificationListSize() > 0)
          {
            return true;
          }

          return false;
        }

        return false;
      }

      @Override
      public Object[] getElements(Object inputElement)
      {

        // Only an array input is accepted; any other input yields null.
        if (inputElement instanceof TableStatisticsElement[])
        {
          return (TableStatisticsElement[])inputElement;
        }

        return null;
      }

      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
        // Every input change, including each new list from setTabelsStatistics, disposes all
        // editors opened on the previous rows.
        treeViewer.disposeAllEditors();
      }

    });

    // Without a resolvable datasource the context menu is not created.
    IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

    if (ds == null)
    {
      return;
    }

    initContextMenu();
  }

  /**
   * Runs in two passes: every column group is created first, then each group's statistic columns
   * and then its modification columns are added. OBJECT is the only group without SWT.TOGGLE, so
   * it cannot be collapsed, and OTHERS starts collapsed.
   */
  private void createMainTreeViewerColumns()
  {
    IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

    if (ds == null)
    {
      return;
    }

    Map<EnumStatisticsGroup, LeftAlignedGridColumnGroup> groupMap = new HashMap<>();

    final List<EnumStatisticsGroup> groupList = EnumStatistics.getColumnGroupList(ds.getServerType());

    for (EnumStatisticsGroup group : groupList)
    {
      // With SWT.TOGGLE the group header can collapse the group, after which only its summary
      // columns stay visible.
      int style = SWT.CENTER | SWT.TOGGLE;

      if (group == EnumStatisticsGroup.OBJECT)
      {
        style = SWT.CENTER;
      }

      LeftAlignedGridColumnGroup columnGroup = new LeftAlignedGridColumnGroup(treeViewer.getGrid(), style, getBackgroundColorForRenderer());
      columnGroup.setText(StatisticColumnUtil.getColumnLabelForColumnGroup(group));
      groupMap.put(group, columnGroup);
    }

    for (EnumStatisticsGroup group : groupList)
    {
      createMainStatisticsColumns(groupMap, treeViewer, group);

      createColumnsForTableModifications(groupMap, treeViewer, group);

    }

    Set<Entry<EnumStatisticsGroup, LeftAlignedGridColumnGroup>> entrySet = groupMap.entrySet();

    for (Entry<EnumStatisticsGroup, LeftAlignedGridColumnGroup> entry : entrySet)
    {
      if (entry.getKey() == EnumStatisticsGroup.OTHERS)
      {
        entry.getValue().setExpanded(false);
      }
    }

    treeViewer.getGrid().layout();

  }

  /**
   * Walks the full statistics list for the server type and version but adds columns only for
   * statistics of the given group, so index i counts over the whole list, not the group.
   */
  private void createMainStatisticsColumns(Map<EnumStatisticsGroup, LeftAlignedGridColumnGroup> groupMap, StatisticsViewer viewer, EnumStatisticsGroup group)
  {
    IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

    if (ds == null)
    {
      return;
    }

    boolean isFirstColumn = true;

    List<EnumStatistics> statisticsList = EnumStatistics.getStatisticsForServerType(ds.getServerType(), ds.getServerVersionNumber());
    List<EnumStatistics> numericStatisticsList = EnumStatistics.getNumericStatistics();

    GridColumn column;

    GridViewerColumn viewerColumn;

    for (int i = 0; i < statisticsList.size(); i++)
    {
      final EnumStatistics statistic = statisticsList.get(i);

      if (statistic.getGroup() == group)
      {
        GridColumnGroup columnGroup = groupMap.get(statistic.getGroup());

        // Falls back to the OTHERS group when the map has no entry for the statistic's group.
        if (columnGroup == null)
        {
          columnGroup = groupMap.get(EnumStatisticsGroup.OTHERS);
        }

        // Computed once per statistic before any column is added, so it is true only while the
        // group is still empty; when the last-analyzed column is added first, the statistic's own
        // column also gets summary true.
        boolean isSummary = columnGroup.getColumns().length == 0;

        column = null;

        // The last-analyzed statistic gets an extra status column placed before its own column.
        if (statistic == EnumStatistics.getLastAnalyzedStatistic(ds.getServerType()))
        {
          column = new GridColumn(columnGroup, SWT.NONE);
          column.setWidth(150);
          column.setText(ETMessages.TableStatisticsTab_04);

          // In OTHERS the per-call isFirstColumn flag decides instead of the column count.
          // createColumnsForTableModifications later restarts its own flag at true, so a collapsed
          // OTHERS group shows two columns: its first statistic column and the modification status
          // column.
          if (columnGroup == groupMap.get(EnumStatisticsGroup.OTHERS))
          {
            column.setSummary(isFirstColumn);
            isFirstColumn = false;
          }
          else
          {
            column.setSummary(isSummary);
          }

          GridViewerColumn statViewerColumn = new GridViewerColumn(treeViewer, column);
          statViewerColumn.setLabelProvider(new GridColumnLabelProvider()
          {
            @Override
            public String getText(Object element)
            {
              String value = (((TableStatisticsElement)element).getStatus());

              return (value != null) ? value : ""; //$NON-NLS-1$
            }
          });
        }

        // The very first statistic overall becomes the tree column that holds the expand toggle;
        // on Oracle it is also a check column whose renderer draws checkboxes on top-level rows
        // only.
        if (i == 0)
        {
          int style = SWT.NONE;
          boolean isOracle = ds.getServerType() == EnumServerType.ORACLE;

          if (isOracle)
          {
            style = SWT.CHECK;
          }

          column = new GridColumn(columnGroup, style);
          column.setTree(true);

          if (isOracle)
          {
            column.setCellRenderer(new CustomGridCellRenderer());
          }

        }
        else
        {
          // Numeric statistics are right-aligned and registered with the viewer as numeric
          // columns.
          if (numericStatisticsList.contains(statistic))
          {
            column = new GridColumn(columnGroup, SWT.RIGHT);
            treeViewer.addNumericColumn(column);
          }
          else
          {
            column = new GridColumn(columnGroup, SWT.NONE);
          }
        }

        if (columnGroup == groupMap.get(EnumStatisticsGroup.OTHERS))
        {
          column.setSummary(isFirstColumn);
          isFirstColumn = false;
        }
        else
        {
          column.setSummary(isSummary);
        }

        column.setWidth(125);
        column.setText(StatisticColumnUtil.getColumnLabelForStatistic(statistic));

        viewerColumn = new GridViewerColumn(treeViewer, column);
        viewerColumn.setLabelProvider(new GridColumnLabelProvider()
        {
          @Override
          public String getText(Object element)
          {
            // The map value is cast to String; a missing value shows as an empty cell.
            String value = (String)((TableStatisticsElement)element).getStatisticMap().get(statistic);
            return (value != null) ? value : ""; //$NON-NLS-1$

          }
        });
      }
    }
  }

  /**
   * Adds columns for level-1 modification types of the given group. For OTHERS, when any
   * modification types exist, a leading modification status column comes first.
   */
  private void createColumnsForTableModifications(Map<EnumStatisticsGroup, LeftAlignedGridColumnGroup> groupMap, StatisticsViewer viewer, EnumStatisticsGroup group)
  {

    IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

    if (ds == null)
    {
      return;
    }

    boolean isFirstColumn = true;

    List<EnumTableModification> modificationList = EnumTableModification.getTableModificationTypes(ds.getServerType(), ds.getServerVersionNumber(), 1);
    List<EnumTableModification> numericModStat = EnumTableModification.getNumericTableModificationStats();
    GridColumn col = null;
    if (modificationList.size() > 0 && group == EnumStatisticsGroup.OTHERS)
    {
      GridColumnGroup colGroup = groupMap.get(EnumStatisticsGroup.OTHERS);

      boolean isSummary = colGroup.getColumns().length == 0;

      col = new GridColumn(colGroup, SWT.NONE);
      col.setWidth(200);
      col.setText(ETMessages.TableStatisticsTab_03);

      if (colGroup == groupMap.get(EnumStatisticsGroup.OTHERS))
      {
        col.setSummary(isFirstColumn);
        isFirstColumn = false;
      }
      else
      {
        col.setSummary(isSummary);
      }

      GridViewerColumn viewerColumn = new GridViewerColumn(viewer, col);
      viewerColumn.getColumn().setWidth(200);
      viewerColumn.getColumn().setText(ETMessages.TableStatisticsTab_03);
      viewerColumn.setLabelProvider(new GridColumnLabelProvider()
      {
        @Override
        public String getText(Object element)
        {
          TableStatisticsElement modElem = (TableStatisticsElement)element;
          String value = modElem.getModificationStatus();

          return (value != null) ? value : ""; //$NON-NLS-1$
        }
      });
    }

    // The table name and owner modification types get no column here.
    EnumTableModification tableNameStat = EnumTableModification.getTableNameInformation(ds.getServerType());

    EnumTableModification ownerNameStat = EnumTableModification.getOwnerInformation(ds.getServerType());

    for (int i = 0; i < modificationList.size(); i++)
    {
      final EnumTableModification modifStat = modificationList.get(i);

      if (modifStat.getGroup() == group && modifStat != tableNameStat && modifStat != ownerNameStat)
      {
        GridColumnGroup columnGroup = groupMap.get(modifStat.getGroup());

        // For groups other than OTHERS, createMainStatisticsColumns has already filled the group,
        // so modification columns there are summary only when the group has no statistic columns.
        boolean isSummary = columnGroup.getColumns().length == 0;

        GridColumn column = null;

        if (numericModStat.contains(modifStat))
        {
          column = new GridColumn(columnGroup, SWT.RIGHT);
          viewer.addNumericColumn(column);
        }
        else
        {
          column = new GridColumn(columnGroup, SWT.NONE);
        }

        column.setWidth(100);
        column.setText(StatisticColumnUtil.getColumnLabelForTableModification(modifStat));

        if (columnGroup == groupMap.get(EnumStatisticsGroup.OTHERS))
        {
          column.setSummary(isFirstColumn);
          isFirstColumn = false;
        }
        else
        {
          column.setSummary(isSummary);
        }

        GridViewerColumn viewerColumn = new GridViewerColumn(viewer, column);
        viewerColumn.setLabelProvider(new GridColumnLabelProvider()
        {
          @Override
          public String getText(Object element)
          {
            TableStatisticsElement modElem = (TableStatisticsElement)element;
            String value = modElem.getValueForModification(modifStat);

            return (value != null) ? value : ""; //$NON-NLS-1$
          }
        });

      }
    }

  }

  /**
   * Viewer for inner columns
   *
   * @param parentItem
   *
   * @return
   */
  private StatisticsViewer createInnerGridViewer(GridItem parentItem)
  {
    final StatisticsViewer innerGrid = new StatisticsViewer(treeViewer.getGrid(), SWT.BORDER | SWT.H_SCROLL, analysisPage.getTuningJobManager())
    {
      @Override
      protected void createViewerColumns()
      {
        IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

        if (ds == null)
        {
          return;
        }

        createInnerGridsColumns(this, EnumTableModification.getTableModificationTypes(ds.getServerType(), ds.getServerVersionNumber(), 2));
      }

      @Override
      protected StatisticsViewer getInnerGrid(GridItem parentItem)
      {
        final StatisticsViewer nestedGrid = new StatisticsViewer(this.getGrid(), SWT.BORDER | SWT.H_SCROLL, analysisPage.getTuningJobManager())
        {

          @Override
          protected void createViewerColumns()
          {
            IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

            if (ds == null)
            {
              return;
            }

            createInnerGridsColumns(this, EnumTableModification.getTableModificationTypes(ds.getServerType(), ds.getServerVersionNumber(), 3));

          }
        };

        nestedGrid.initialize();
        // Links the third-level grid to the second-level grid, just as the second level is linked
        // to the main viewer below.
        nestedGrid.addParentExpandingListener(this);
        // Uses TableStatisticsTab.this because inside the anonymous viewer, this is the viewer
        // itself.
        nestedGrid.configure(TableStatisticsTab.this.getViewerConfiguration());

        nestedGrid.setContentProvider(new TreeContentProviderAdapter()
        {

          @Override
          public Object[] getElements(Object inputElement)
          {
            if (inputElement instanceof TableModificationElement)
            {
              List<TableModificationElement> list = ((TableModificationElement)inputElement).getSubElements();

              return list.toArray(new TableModificationElement[list.size()]);
            }

            if (inputElement instanceof TableModificationElement[])
            {

              return (TableModificationElement[])inputElement;
            }

            return null;
          }

        });

        // Third-level grids open only under second-level rows, whose items hold
        // TableModificationElement data.
        List<TableModificationElement> list = ((TableModificationElement)parentItem.getData()).getSubElements();

        nestedGrid.setInput(list.toArray(new TableModificationElement[list.size()]));

        return nestedGrid;
      }
    };

    innerGrid.initialize();
    // The expand listener lets rows of this grid open the third level.
    innerGrid.addExpandListener();

    innerGrid.configure(getViewerConfiguration());

    innerGrid.addParentExpandingListener(treeViewer);

    innerGrid.setContentProvider(new TreeContentProviderAdapter()
    {
      @Override
      public boolean hasChildren(Object element)
      {
        if (element instanceof TableModificationElement)
        {
          if (((TableModificationElement)element).getSubElements().size() > 0)
          {
            return true;
          }

          return false;
        }

        return false;
      }

      @Override
      public Object[] getElements(Object inputElement)
      {
        if (inputElement instanceof TableStatisticsElement)
        {
          // Accepts the statistics element itself as well as the array form that setInput below
          // passes.
          return ((TableStatisticsElement)inputElement).getModificationMapList().toArray();
        }

        if (inputElement instanceof TableModificationElement[])
        {
          return (TableModificationElement[])inputElement;
        }

        return null;
      }

      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
        // Unlike the main viewer, editors are disposed only when the input is cleared.
        if (newInput == null)
        {
          innerGrid.disposeAllEditors();
        }
      }
    });

    List<TableModificationElement> list = ((TableStatisticsElement)parentItem.getData()).getModificationMapList();

    innerGrid.setInput(list.toArray(new TableModificationElement[list.size()]));

    return innerGrid;
  }

  /**
   * Adds one 100-pixel column per modification type, in list order; the first is the tree column.
   * Cells read the element's modification map, with missing values shown empty.
   */
  private void createInnerGridsColumns(GridTreeViewer parent, List<EnumTableModification> statisticsList)
  {
    GridViewerColumn column = null;

    EnumTableModification statistic;
    for (int i = 0; i < statisticsList.size(); i++)
    {
      statistic = statisticsList.get(i);
      column = new GridViewerColumn(parent, SWT.NONE);
      column.getColumn().setWidth(100);
      column.getColumn().setText(StatisticColumnUtil.getColumnLabelForTableModification(statistic));

      if (i == 0)
      {
        column.getColumn().setTree(true);
      }

      // A final copy is needed for the anonymous label provider, because statistic is reassigned
      // on every loop pass.
      final EnumTableModification modifStat = statistic;
      column.setLabelProvider(new GridColumnLabelProvider()
      {
        @Override
        public String getText(Object element)
        {
          String value = (String)((TableModificationElement)element).getModification().get(modifStat);

          return (value != null) ? value : ""; //$NON-NLS-1$
        }
      });

    }

  }

  private String getDatasourceID()
  {
    return analysisPage.getTuningJobManager().getDatasourceID();
  }

  /**
   * Add the tree viewer listener
   */
  private void addStatisticsGridListeners()
  {
    // Clicks in columns 0 and 4 open an editor only when they land more than 17 pixels right of
    // the cell's left edge. For a cell starting at x=200, a click at 210 is 10 pixels in and opens
    // nothing, while a click at 230 is 30 pixels in and opens the editor. Any click on an item
    // then resnapshots the checks; a click outside all items returns before that.
    treeViewer.getGrid().addListener(SWT.MouseUp, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        Point point = new Point(event.x, event.y);
        GridItem item = treeViewer.getGrid().getItem(point);

        if (item == null)
        {
          return;
        }

        int[] editorIndexes = new int[] { 0, 4 };
        for (int editorIndex : editorIndexes)
        {
          if (item.getBounds(editorIndex).contains(point))
          {
            if (point.x - item.getBounds(editorIndex).x > 17)
            {
              if (item.getData() != null)
              {
                treeViewer.editElement(item.getData(), editorIndex);
              }
            }
          }

        }

        setChecks();
      }
    });

    treeViewer.addExpandListener();

    // Action enablement follows the selection.
    treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        updateActions();
      }
    });

  }

  /**
   * False when there is no datasource and for SQLSERVER; true for Oracle and every other server
   * type.
   */
  @Override
  protected boolean hasCheckBoxes()
  {
    IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

    if (ds == null)
    {
      return false;
    }

    if (ds.getServerType() == EnumServerType.ORACLE)
    {
      return true;
    }

    if (ds.getServerType() == EnumServerType.SQLSERVER)
    {
      return false;
    }

    return true;
  }

  /**
   * Rebuilds the map from top-level items only; each item's data is cast to
   * TableStatisticsElement.
   */
  private void setChecks()
  {
    checks.clear();

    for (GridItem item : treeViewer.getGrid().getItems())
    {
      if (item.getParentItem() == null)
      {
        checks.put((TableStatisticsElement)item.getData(), item.getChecked());
      }
    }
  }

  /**
   * Skips checked tables whose statistics are not accessible. On Oracle, owner HR and table EMP
   * without monitoring give "ALTER TABLE HR.EMP MONITORING;" followed by "BEGIN
   * DBMS_STATS.GATHER_TABLE_STATS('HR','EMP'); END;". Other server types get a SELECT on the
   * table's catalog sys.tables. With no qualifying table the result is empty, and execute then
   * schedules nothing.
   */
  @Override
  protected String getExecutionScript()
  {
    IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());

    if (ds == null)
    {
      return ""; //$NON-NLS-1$
    }

    StringBuilder sb = new StringBuilder();

    String tableCatalog;
    String tableName;
    String tableOwner;

    List<TableStatisticsElement> listOfTables = getSelectedTables();

    for (TableStatisticsElement dbElem : listOfTables)
    {
      if (!dbElem.isCanAccessStatistics())
      {
        continue;
      }

      tableName = (String)dbElem.getStatisticMap().get(EnumStatistics.getNameStatistic(ds.getServerType()));
      tableOwner = (String)dbElem.getStatisticMap().get(EnumStatistics.getObjectOwnerStatitsic(ds.getServerType()));

      if (ds.getServerType() == EnumServerType.ORACLE)
      {
        if (!dbElem.isMonitoring())
        {
          sb.append(MessageFormat.format("ALTER TABLE {0}.{1} MONITORING;\n", tableOwner, tableName)); //$NON-NLS-1$
        }

        // The single quotes are passed as arguments rather than written in the pattern because
        // MessageFormat treats a quote in the pattern as an escape character.
        sb.append(MessageFormat.format("BEGIN DBMS_STATS.GATHER_TABLE_STATS({0},{1}); END;\n", SINGLEQUOTE + tableOwner + SINGLEQUOTE, SINGLEQUOTE + tableName + SINGLEQUOTE)); //$NON-NLS-1$
      }
      else
      {
        tableCatalog = (String)dbElem.getStatisticMap().get(EnumStatistics.TABLE_QUALIFIER);
        sb.append(MessageFormat.format("SELECT {0}.sys.tables.* FROM {0}.sys.tables WHERE name = {1};\n", tableCatalog, SINGLEQUOTE + tableName + SINGLEQUOTE)); //$NON-NLS-1$
      }

    }

    return sb.toString();
  }

  /**
   * Resnapshots after checking so that later item updates keep the new states.
   */
  @Override
  protected void setAllChecked(boolean checked)
  {
    for (GridItem item : getParentItems())
    {
      item.setChecked(checked);
    }

    setChecks();
  }

  /**
   * Gets the selected tables from the viewer
   *
   * @return
   */
  public List<TableStatisticsElement> getSelectedTables()
  {
    List<TableStatisticsElement> selected = new ArrayList<>();

    for (GridItem item : getParentItems())
    {
      if (item.getChecked())
      {
        selected.add((TableStatisticsElement)item.getData());
      }
    }

    return selected;
  }

  /**
   * Returns an empty list when the viewer is missing or its grid is disposed.
   */
  private List<GridItem> getParentItems()
  {
    List<GridItem> items = new ArrayList<>();

    if (treeViewer != null && !treeViewer.getGrid().isDisposed())
    {
      for (GridItem item : treeViewer.getGrid().getItems())
      {
        if (item.getParentItem() == null)
        {
          items.add(item);
        }
      }

      return items;
    }

    return items;
  }

  /**
   * One renderer serves the whole column, so the check flag is switched for each paint and then
   * restored: only items without a parent draw a checkbox.
   */
  private static class CustomGridCellRenderer extends DefaultCellRenderer
  {
    @Override
    public void paint(GC gc, Object value)
    {
      final boolean defaultVal = isCheck();
      GridItem item = (GridItem)value;
      final boolean checkable = item.getParentItem() == null;

      setCheck(checkable);
      super.paint(gc, value);
      setCheck(defaultVal);
    }
  }

  @Override
  protected String getLabelForExecute()
  {
    return ETMessages.TableStatisticsTab_0;
  }

  @Override
  protected String getLabelForRefresh()
  {
    return ETMessages.TableStatisticsTab_7;
  }

  /**
   * Does nothing while a previous execution job is still scheduled or running, or when the script
   * is empty. The job updates actions on its worker thread before and after running the script,
   * and it is registered as an ANALYSIS job only for the time it runs.
   */
  @Override
  protected void execute()
  {
    if (executeJob != null && executeJob.getState() != Job.NONE)
    {
      return;
    }

    String script = getExecutionScript();

    if (!StringUtils.isEmpty(script))
    {
      executeJob = new OptimizationScriptExecutionJob(ETMessages.TableStatisticsTab_02, script, analysisPage.getTuningJobManager())
      {

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
          updateActions();
          IStatus status = super.run(monitor);
          updateActions();

          return status;
        }

      };

      executeJob.addJobChangeListener(new JobChangeAdapter()
      {

        @Override
        public void aboutToRun(IJobChangeEvent event)
        {
          analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
        }

        @Override
        public void done(IJobChangeEvent event)
        {
          analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
        }
      });

      executeJob.schedule();
    }
  }

  /**
   * Runs the base refresh first, then stops when the datasource is not connected, no case is
   * selected, or a refresh job is still pending. The job captures the case, so setTabelsStatistics
   * can drop its results if the selection has changed.
   */
  @Override
  protected void refresh(boolean connect, boolean fullRefresh)
  {
    super.refresh(connect, fullRefresh);

    if (!isDatasourceConnected())
    {
      return;
    }

    final ETTuningCase tuningCase = analysisPage.getSelectedTuningCase();

    if(tuningCase == null)
    {
      return;
    }


    if (refreshJob != null && refreshJob.getState() != Job.NONE)
    {
      return;
    }

    final String taskName = ETMessages.TableStatisticsTab_05 + tuningCase.getName();
    refreshJob = new Job(ETMessages.TableStatisticsTab_06)
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        updateActions();

        monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
        ExtractTableStatiscticsAction extractTableStatiscticsAction = new ExtractTableStatiscticsAction(analysisPage.getEditor(), tuningCase, monitor);
        extractTableStatiscticsAction.run();
        setTabelsStatistics(tuningCase, extractTableStatiscticsAction.getTableStatisticsList());
        updateActions();
        monitor.done();

        // Cancellation is checked only after extraction and publishing, so a canceled run still
        // delivers its list and then reports CANCEL_STATUS.
        if (monitor.isCanceled())
        {
          return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
      }
    };

    refreshJob.addJobChangeListener(new JobChangeAdapter()
    {
      @Override
      public void aboutToRun(IJobChangeEvent event)
      {
        analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
      }

      @Override
      public void done(IJobChangeEvent event)
      {
        analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
      }
    });

    refreshJob.schedule();
  }

  @Override
  public Viewer getViewer()
  {
    return treeViewer;
  }

  @Override
  protected String getLabelForApplyWizard()
  {
    return ETMessages.TableStatisticsTab_8;
  }

  @Override
  protected String getLabelForApplyWizardPage()
  {
    return ETMessages.TableStatisticsTab_9;
  }

  @Override
  protected String getLabelForApplyWizardPageDescription()
  {
    return ETMessages.TableStatisticsTab_10;
  }

  @Override
  protected String getSelectionTextContent()
  {
    return treeViewer.getSelectionTextContent();
  }
}
