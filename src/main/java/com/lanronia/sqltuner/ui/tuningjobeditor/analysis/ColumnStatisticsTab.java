/*
 * Shows per-column optimizer statistics for the selected tuning case in a grid, lets the user mark
 * each row for gathering or dropping statistics, and runs the resulting server-specific script as
 * a background job. refresh schedules a job that runs ExtractColumnStatiscticsAction and hands its
 * list to setTableColumnInfo, which pushes it into the viewer on the UI thread. Column layout
 * depends on the datasource's server type: Oracle gets grouped columns with extra derived columns
 * and colour highlights, while SQL Server gets grouped columns plus a nested grid under each row.
 * The check boxes in grid columns 0 and 1 mirror each element's statistics status, and
 * processSelectedDropGather keeps them consistent. getExecutionScript reads those checks to build
 * the script and count its statements, which getScriptObjectCount then reports.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.execution.OptimizationScriptExecutionJob;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableColumnInfoElementBase;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.core.utils.StatisticColumnUtil;
import com.lanronia.sqltuner.core.viewstatistics.EnumColumnStatisticsStatus;
import com.lanronia.sqltuner.core.viewstatistics.EnumHistogramType;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewScale;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatisticsGroup;
import com.lanronia.sqltuner.core.viewstatistics.EnumTableColumnInfo;
import com.lanronia.sqltuner.ui.tuningjobeditor.TreeContentProviderAdapter;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExtractColumnStatiscticsAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.statistics.StatisticsViewer;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.LeftAlignedGridColumnGroup;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ColumnStatisticsTab extends BaseAnalysisTab{
	/**
	 * SINGLEQUOTE wraps schema, table and column names as quoted literals in the Oracle script,
	 * COMMA joins column clauses and skew values, and PERIOD joins schema and table for SQL
	 * Server.
	 */
	private static final String SINGLEQUOTE = "'"; //$NON-NLS-1$
	private static final String COMMA = ", "; //$NON-NLS-1$
	private static final String PERIOD = "."; //$NON-NLS-1$
	/**
	 * Highest NUM_DISTINCT value for which the NUM_DISTINCT and NUM_BUCKETS cells are painted
	 * green; a missing or unparsable value never qualifies.
	 */
	public static final int MAXNUMDISTINCT = 255;
	/**
	 * Renderer for the SQL Server Gather column, which is also the tree column. It draws a check
	 * box only for top-level rows, so child rows shown under an expanded row get none.
	 */
	private static class CustomGridCellRenderer extends DefaultCellRenderer {
	
		@Override
		public void paint(final GC gc, final Object value) {
			        // backup the default behavior
					final boolean defaultVal = isCheck();
			        // only root items get a check box
					final GridItem item = (GridItem) value;
					final boolean checkable = item.getParentItem() == null;
			        // One renderer instance paints every row of the column, so the check flag is
			        // switched per paint and restored afterwards; leaving it changed would carry
			        // one row's setting into the next row painted.
			        setCheck(checkable);
			 
			        super.paint(gc, value);
			 
			        // restore the default behavior
			        setCheck(defaultVal);
			}
	}
	
	/**
	 * Outer grid viewer, created in createViewer and therefore null until createContents has run;
	 * setTableColumnInfo and the selection readers guard against it being null or disposed.
	 */
	private StatisticsViewer viewer;
	/**
	 * Light background colours handed to getCachedColor: green marks favourable values (frequency
	 * histograms, low distinct counts, literal conditions, indexed columns, strong skew), red
	 * marks bind conditions and flat skew.
	 */
	private RGB red = new RGB(255,150,150);
	private RGB green =  new RGB(165,250,165);
	/**
	 * Statement count of the last script built by getExecutionScript; it is reset to zero at the
	 * start of each build.
	 */
	private int scriptObjectCount;
	
	public ColumnStatisticsTab(ETTuningJobEditorAnalysisPage tuningJobEditorAnalysisPage) {
		super(tuningJobEditorAnalysisPage);
	}

	/**
	 * createContents - create the controls of the tab
	 * @param parent - a composite that will contain the controls
	 */
	public Composite createContents(final Composite parent) {
		final String description = ETMessages.ColumnStatisticsTab_04;//Click "Refresh" to extract Column Statistics. Click "Execute" to gather or drop statistics.
		final Composite comp = new Composite(parent, SWT.NONE);
		// Two columns of unequal width: the description label and the buttons share the first row,
		// and the viewer is placed below them.
		comp.setLayout(new GridLayout(2,false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Label desc = new Label(comp, SWT.NONE);
		desc.setText( description);
		desc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		adapt(desc);
		
		// Buttons are created before the viewer so they share the top row with the label, and
		// updateActions is called only after both exist.
		createButtons(comp);		
		createViewer(comp);
		updateActions();		
		
		return comp;
	}
	
	/**
	 * createViewer - create the statistics viewer
	 * @param parent - composite containing the viewer
	 */
	private void createViewer(final Composite parent) {
		// Both overrides look up the datasource by the tuning job's datasource ID each time they
		// run; if none is found, no columns and no nested grid are created.
		viewer = new StatisticsViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED, analysisPage.getTuningJobManager()) {
			@Override
			protected void createViewerColumns() {		
				final IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());
				if (ds == null) {
					return;
				}
				final EnumServerType serverType = ds.getServerType();
				
				// Only Oracle and SQL Server get columns; any other server type leaves the grid
				// without columns.
				if (serverType == EnumServerType.ORACLE) {
					createOracleViewerColumns(ds);
				} else if (serverType == EnumServerType.SQLSERVER) {
					createSQLServerViewerColumns(ds);
				}
			}
			
			@Override
			protected StatisticsViewer getInnerGrid(final GridItem parentItem) {
				final IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());
				if (ds == null) {
					return null;
				}
				final EnumServerType serverType = ds.getServerType();
				// Only SQL Server rows get a nested grid of sub elements; Oracle and other types
				// get null.
				if (serverType == EnumServerType.SQLSERVER) {
					return createInnerGridViewer(parentItem);
				} 
				return null;
			}
		};
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans both layout columns so the viewer occupies the full width under the label and
		// buttons.
		data.horizontalSpan = 2;
		viewer.getGrid().setLayoutData(data);
		viewer.initialize();
		viewer.setUseMaxHeightHint(true);
		// addStatisticsGridListeners reads the grid's column count when it runs, so whether the
		// mouse-up listener is attached depends on the columns existing at this point.
		addStatisticsGridListeners();
		
		// Input is the Object[] built by setTableColumnInfo. hasChildren reports true for every
		// row, so each row offers expansion whatever its server type or sub elements.
		viewer.setContentProvider(new TreeContentProviderAdapter() {
			@Override
			public boolean hasChildren(final Object element) {
				return true;
			}

			@Override
			public Object[] getElements(final Object inputElement) {
				// The cast assumes an Object[] input, which is what setTableColumnInfo supplies.
				return (Object[]) inputElement;
			}
			
			@Override
			public void inputChanged(final Viewer sourceViewer, final Object oldInput, final Object newInput) {

				// Any change of input disposes every editor the viewer holds, so editors tied to
				// the previous rows do not survive a refresh.
				viewer.disposeAllEditors();
			}
		});

		initContextMenu();
	}
	
	
	/**
	 * createInnerGridViewer - create the nested grid viewer for the sub elements of a column
	 * 
	 * 
	 * @return StatisticsViewer
	 */
	private StatisticsViewer createInnerGridViewer(final GridItem parentItem) {
		//create the inner grid viewer
		final StatisticsViewer innerGrid = new StatisticsViewer(viewer.getGrid(), SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, analysisPage.getTuningJobManager()) {
			@Override
			protected void createViewerColumns() {		
				final IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());
				if (ds == null) {
					return;
				}
				
				// Which columns appear depends on both server type and server version.
				createInnerGridsColumns(this, EnumTableColumnInfo.getTableHistogramTypes(ds.getServerType(), ds.getServerVersionNumber()), ds.getServerType());
				
			}
		};
		innerGrid.initialize();	
		// Registers the expand listener so sub elements that have their own sub elements can be
		// opened in turn.
		innerGrid.addExpandListener();		
		innerGrid.configure(getViewerConfiguration());
		innerGrid.setContentProvider(new TreeContentProviderAdapter() {
			@Override
			public boolean hasChildren(final Object element) {
				// A row is expandable only when it is a TableColumnInfoElementBase with at least
				// one sub element; anything else is a leaf.
				if (element instanceof TableColumnInfoElementBase) {
					if (((TableColumnInfoElementBase)element).getSubElements().size() > 0) {
						return true;
					}else {
						return false;
					}
				} else {
					return false;
				}						
			}

			@Override
			public Object[] getElements(final Object inputElement) {
				// Accepts either a single element, whose sub elements are returned, or the array
				// set below, which is returned as is; any other input yields null.
				if (inputElement instanceof TableColumnInfoElementBase) {
					return ((TableColumnInfoElementBase)inputElement).getSubElements().toArray();
				}else if (inputElement instanceof TableColumnInfoElementBase[]) {
					return (TableColumnInfoElementBase[]) inputElement;
				}
				return null;
			}
			
			@Override
			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
				// Unlike the outer viewer, editors are disposed only when the input is cleared to
				// null.
				if (newInput == null) {
					innerGrid.disposeAllEditors();
				}
			}
		});
		// Assumes the parent item's data is a TableColumnInfoElementBase; other data throws
		// ClassCastException. The array form makes getElements take its array branch.
		final List<TableColumnInfoElementBase> list = ((TableColumnInfoElementBase)parentItem.getData()).getSubElements();
		innerGrid.setInput(list.toArray(new TableColumnInfoElementBase[list.size()]));
		return innerGrid;
	}

	/**
	 * createInnerGridsColumns - create the columns on the passed grid.
	 * 
	 * @param parent
	 * @param statisticsList
	 * @param serverType 
	 */
	private void createInnerGridsColumns(final StatisticsViewer parent, final List<EnumTableColumnInfo> statisticsList, final EnumServerType serverType) {
		
		// Numeric statistics are right-aligned and registered with addNumericColumn; all columns
		// get a fixed width of 120.
		final List<EnumTableColumnInfo> numericInfo = EnumTableColumnInfo.getNumericTableColumns(serverType);
		for (int i = 0; i < statisticsList.size(); i++){
			final EnumTableColumnInfo statistic = statisticsList.get(i);
			
			GridColumn column = null;
			if (numericInfo.contains(statistic)) {
				column = new GridColumn(parent.getGrid(), SWT.RIGHT | SWT.TRAIL);
				parent.addNumericColumn (column);
			} else {
				column = new GridColumn(parent.getGrid(), SWT.NONE);
			}	

			final GridViewerColumn columnViewer = new GridViewerColumn(parent, column);
			column.setWidth(120);
			
			column.setText(StatisticColumnUtil.getColumnLabelForColumnStatistic(statistic));
			columnViewer.setLabelProvider(new GridColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					// Cell text is the element's info-map entry for this statistic, cast to
					// String, or empty when absent.
					final String value = (String) ((TableColumnInfoElementBase)element).getInfoMap().get(statistic);
					if (value != null) {
						return value;
					}
					return ""; //$NON-NLS-1$
				}
			});
		}
	}

	/**
	 * processSelectedDropGather - process the statistics to gather or drop
	 * 
	 * @param event
	 */
	private void processSelectedDropGather(final SelectionChangedEvent event) {
		// Runs on every selection change of the outer viewer. For each row holding a
		// TableColumnInfoElement, it rebuilds the status from the Gather (column 0) and Drop
		// (column 1) checks, using the previous status to decide which tick is the new one. For
		// example, old GATHER with both ticked becomes DROP and Gather is unticked, and old DROP
		// with both ticked becomes GATHER and Drop is unticked.
		if (event.getSource() != null && event.getSource() instanceof CustomGridTreeViewer) {
			final CustomGridTreeViewer tViewer = (CustomGridTreeViewer)event.getSource();
			if (tViewer.getGrid() != null && tViewer.getGrid().getItems() != null) {
				final GridItem[] children = tViewer.getGrid().getItems();
				for (int i = 0; i < children.length; i++) {
					final GridItem item = children[i];
					if (item.getData() != null && item.getData() instanceof TableColumnInfoElement) {
						final TableColumnInfoElement te = (TableColumnInfoElement)item.getData();
						final EnumColumnStatisticsStatus oldStatus = te.getStatisticsStatus();
						// Status starts from NONE, so a row with neither box ticked ends with
						// NONE.
						te.setStatisticsStatus(EnumColumnStatisticsStatus.NONE);
						boolean gather = false;
						boolean drop = false;
						if (item.getChecked(0)) {
							gather = true;
						}
						if (item.getChecked(1)) {
							drop = true;
						}
						if (gather || drop) {
							// When both boxes are ticked, the one that differs from the old status
							// wins; when only one is ticked, its status is taken.
							if (oldStatus == EnumColumnStatisticsStatus.GATHER) {
								if (drop) {
									te.setStatisticsStatus(EnumColumnStatisticsStatus.DROP);
									item.setChecked(0, false);
								}else if (gather) {
									te.setStatisticsStatus(EnumColumnStatisticsStatus.GATHER);
								}
							}else if (oldStatus == EnumColumnStatisticsStatus.DROP) {
								if (gather) {
									te.setStatisticsStatus(EnumColumnStatisticsStatus.GATHER);
									item.setChecked(1, false);
								}else if (drop) {
									te.setStatisticsStatus(EnumColumnStatisticsStatus.DROP);								
								}
							}else {  //old status has nothing so anything combination works
								// Drop is assigned before gather, so a row with no prior status
								// and both boxes ticked ends with GATHER.
								if (drop) {
									te.setStatisticsStatus(EnumColumnStatisticsStatus.DROP);
								}
								if (gather) {
									te.setStatisticsStatus(EnumColumnStatisticsStatus.GATHER);
								}
							}
				
						}
						// Rows left without a status have both boxes cleared so the display
						// matches the model.
						if (te.getStatisticsStatus() == EnumColumnStatisticsStatus.NONE) {
							item.setChecked(0, false);
							item.setChecked(1, false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * createOracleViewerColumns - create the columns for the oracle statements viewer
	 */
	protected void createOracleViewerColumns(final IETDatasource ds) {
		final EnumServerType serverType = ds.getServerType();
		final Map<EnumStatisticsGroup, LeftAlignedGridColumnGroup> groupMap = new HashMap<EnumStatisticsGroup, LeftAlignedGridColumnGroup>();
		final List<EnumTableColumnInfo> numericInfo = EnumTableColumnInfo.getNumericTableColumns(serverType);
	
		// get groups for columns
		@SuppressWarnings("unchecked")
		final
		Iterator iterator = EnumTableColumnInfo.getColumnGroupList(serverType).iterator();
		while (iterator.hasNext()){
			final EnumStatisticsGroup group = (EnumStatisticsGroup)iterator.next();
			// The OBJECT group header is plain; every other group header gets TOGGLE so the user
			// can collapse it.
			final int style = group ==  EnumStatisticsGroup.OBJECT?SWT.CENTER:SWT.CENTER | SWT.TOGGLE;
			final LeftAlignedGridColumnGroup columnGroup = new LeftAlignedGridColumnGroup(viewer.getGrid(), style, getBackgroundColorForRenderer());
			columnGroup.setText(StatisticColumnUtil.getColumnLabelForColumnGroup(group));
			groupMap.put(group, columnGroup);
		}

		GridColumnGroup columnGroupLast = null;
		GridColumn column = null;
		final List<EnumTableColumnInfo> columnInfoList = EnumTableColumnInfo.getTableColumnInfo(serverType, ds.getServerVersionNumber());
		for (int i = 0; i < columnInfoList.size(); i++){
			GridColumnGroup columnGroup = groupMap.get(columnInfoList.get(i).getGroup()); 
			if (columnGroup == null) {
				columnGroup = groupMap.get(EnumStatisticsGroup.OTHERS); //set to others if the group does not match an existing one
			}
			// Seeding the previous group with the first column's group keeps the first column from
			// being marked as a summary column just for being first.
			if (columnGroupLast == null) {
				columnGroupLast= columnGroup;
			}
			
			// Gather and Drop are created before the first info column, in that column's group, so
			// they become grid columns 0 and 1. The check indexes used by
			// processSelectedDropGather, the selection readers and setAllChecked rely on this
			// order.
			if (i == 0) {
				column = new GridColumn(columnGroup, SWT.CHECK);
				column.setWidth(45);			
				column.setText(ETMessages.ColumnStatisticsTab_16); //Gather
				final GridViewerColumn viewerColumn = new GridViewerColumn(viewer, column);
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public void update(final ViewerCell cell){
						    final Object element = cell.getElement();
					    	if( cell.getItem()!=null && cell.getItem() instanceof GridItem && element != null && element instanceof TableColumnInfoElement ) {
						    	final GridItem gi = (GridItem)cell.getItem();
					    		final TableColumnInfoElement te = (TableColumnInfoElement)element;
					    		gi.setChecked(0, false);
					    		gi.setChecked(1, false);
					    		switch(te.getStatisticsStatus()) {
						    		case GATHER:
						    			gi.setChecked(0, true); 
						    			break;
						    		case DROP:
						    			gi.setChecked(1, true); 
						    			break;
						    		default:
						    			break;
					    		}
					    	}
					        super.update(cell);
					}
					
					@Override
					public String getText(final Object element) {
						return ""; //$NON-NLS-1$
					}
				});
				// Drop has no update override of its own; its check (index 1) is set by the Gather
				// column's update.
				column = new GridColumn(columnGroup, SWT.CHECK);
				column.setWidth(45);			
				column.setText(ETMessages.ColumnStatisticsTab_17); //Drop
				final GridViewerColumn viewerColumn2 = new GridViewerColumn(viewer, column);
				viewerColumn2.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						return ""; //$NON-NLS-1$
					}
				});				
			}
			
			// Numeric statistics are right-aligned and registered with the viewer as numeric
			// columns.
			if (numericInfo.contains(columnInfoList.get(i))) {
				column = new GridColumn(columnGroup, SWT.RIGHT | SWT.TRAIL);
				viewer.addNumericColumn (column);
			} else {
				column = new GridColumn(columnGroup, SWT.NONE);
			}

			// The first column of each new group becomes its summary column, and later columns of
			// the same group are not; OBJECT-group columns keep the default. For info columns in
			// groups X, X, Y, Y: the first X gets false (its group was seeded as last), the second
			// X false, the first Y true, the second Y false.
			if (columnGroup != columnGroupLast ) {
				column.setSummary (true);
				columnGroupLast = columnGroup;
			}else if (columnInfoList.get(i).getGroup() != EnumStatisticsGroup.OBJECT){
				column.setSummary (false);
			}
			column.setWidth(125);
			column.setText(StatisticColumnUtil.getColumnLabelForColumnInfo(columnInfoList.get(i)));
			final EnumTableColumnInfo columnInfo = columnInfoList.get(i);
			GridViewerColumn viewerColumn = new GridViewerColumn(viewer, column);
			// These four statistics get a narrower width than the 125 set above.
			if (columnInfo == EnumTableColumnInfo.NUM_BUCKETS || columnInfo == EnumTableColumnInfo.NUM_NULLS || columnInfo == EnumTableColumnInfo.DATA_LENGTH || columnInfo == EnumTableColumnInfo.NULLABLE) {
				column.setWidth(80);
			}
			if (columnInfo == EnumTableColumnInfo.NUM_BUCKETS) {
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						final String value = (String) ((TableColumnInfoElement)element).getInfoMap().get(columnInfo);
						if (value != null) {
							return value;
						}
						// An absent NUM_BUCKETS value shows a message text instead of a blank
						// cell.
						return ETMessages.ColumnStatisticsTab_15;
					}

					@Override
					public Color getBackground(final Object element) {
						// NUM_BUCKETS is coloured by the row's NUM_DISTINCT value, not its own.
						// Missing or unparsable text stays Integer.MAX_VALUE, so "200" turns green
						// while "300" or "abc" keeps the default background.
						final String numDistinct = (String) ((TableColumnInfoElement)element).getInfoMap().get(EnumTableColumnInfo.NUM_DISTINCT);
						int numDist = Integer.MAX_VALUE;
						if (numDistinct != null) {
							try {
								numDist = Integer.parseInt(numDistinct);
							} catch (NumberFormatException e) {
								//ignore 
							}
						}
						if (numDist <= MAXNUMDISTINCT) {
							return getCachedColor(green);
						}
						return super.getBackground(element);
					}
				});
			}else {
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						final String value = (String) ((TableColumnInfoElement)element).getInfoMap().get(columnInfo);
						if (value != null) {
							return value;
						}
						return ""; //$NON-NLS-1$
					}
					@Override
					public Color getBackground(final Object element) {
						// HISTOGRAM cells turn green for frequency histograms, NUM_DISTINCT cells
						// use the same distinct-count rule as NUM_BUCKETS, and every other column
						// keeps the default background.
						if (columnInfo == EnumTableColumnInfo.HISTOGRAM) {
							final EnumHistogramType histogramType = ((TableColumnInfoElement)element).getColumnHistogramType();
							if (histogramType == EnumHistogramType.FREQUENCY) {
								return getCachedColor(green);
							} 
						}else if (columnInfo == EnumTableColumnInfo.NUM_DISTINCT) {
							final String numDistinct = (String) ((TableColumnInfoElement)element).getInfoMap().get(columnInfo);
							int numDist = Integer.MAX_VALUE;
							if (numDistinct != null) {
								try {
									numDist = Integer.parseInt(numDistinct);
								} catch (NumberFormatException e) {
									//ignore 
								}
							}
							if (numDist <= MAXNUMDISTINCT) {
								return getCachedColor(green);
							}
						}
						return super.getBackground(element);
					}
				});
			}
			// Right after LAST_ANALYZED, a numeric days column is added in the group of
			// LAST_ANALYZED itself, not the fallback group used above.
			if (columnInfoList.get(i) == EnumTableColumnInfo.LAST_ANALYZED) {
				columnGroup = groupMap.get(EnumTableColumnInfo.LAST_ANALYZED.getGroup()); 
				column = new GridColumn(columnGroup, SWT.RIGHT | SWT.TRAIL);
				viewer.addNumericColumn(column);
				column.setSummary (false);
				column.setWidth(80);
				column.setText(ETMessages.ColumnStatisticsTab_13); //Days Since Analysis
				viewerColumn = new GridViewerColumn(viewer, column);
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						final int days = ((TableColumnInfoElement)element).getDaysValue();
						// Negative day values render as a blank cell.
						if (days >= 0) {
							return "" + days; //$NON-NLS-1$
						}
						return ""; //$NON-NLS-1$
					}
				});				
			}
			// Right after NUM_BUCKETS, three columns are added to the HISTOGRAMS group: the skew
			// condition type, whether the column is indexed, and the skew history.
			if (columnInfoList.get(i) == EnumTableColumnInfo.NUM_BUCKETS) {
				final GridColumnGroup columnGroupHistogramInfo = groupMap.get(EnumStatisticsGroup.HISTOGRAMS);
				column = new GridColumn(columnGroupHistogramInfo, SWT.LEFT);
				column.setSummary (false);
				column.setWidth(90);
				column.setText(ETMessages.ColumnStatisticsTab_12);
				viewerColumn = new GridViewerColumn(viewer, column);
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						final EnumSkewConditionType condType = ((TableColumnInfoElement)element).getConditionType();
						if (condType != null) {
							return StatisticColumnUtil.getLabelForConditionType(condType);
						}
						return ""; //$NON-NLS-1$
					}
					@Override
					public Color getBackground(final Object element) {
						final EnumSkewConditionType condType = ((TableColumnInfoElement)element).getConditionType();
						// Bind equality or range conditions are red and literal equality or range
						// conditions are green; a null or other type keeps the default.
						if (condType == EnumSkewConditionType.BIND_EQUALITY || condType == EnumSkewConditionType.BIND_RANGE) {
							return getCachedColor(red);
						}else if (condType == EnumSkewConditionType.LITERAL_EQUALITY || condType == EnumSkewConditionType.LITERAL_RANGE ) {
							return getCachedColor(green);
						}						
						return super.getBackground(element);
					}
				});
				column = new GridColumn(columnGroupHistogramInfo, SWT.CENTER);
				column.setSummary (false);
				column.setWidth(60);
				column.setText(ETMessages.ColumnStatisticsTab_11); //Indexed
				viewerColumn = new GridViewerColumn(viewer, column);
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						// Shows one of two message texts depending on isIndexed.
						final String value = ((TableColumnInfoElement)element).isIndexed()?ETMessages.ColumnStatisticsTab_09:ETMessages.ColumnStatisticsTab_10;
						if (value != null) {
							return value;
						}
						return ""; //$NON-NLS-1$
					}
					
					@Override
					public Color getBackground(final Object element) {
						final boolean isIndexed = ((TableColumnInfoElement)element).isIndexed();
						if (isIndexed) {
							return getCachedColor(green);
						}
						return super.getBackground(element);
					}


				});
				column = new GridColumn(columnGroupHistogramInfo, SWT.CENTER);
				column.setSummary (false);
				column.setWidth(140);
				column.setText(ETMessages.ColumnStatisticsTab_14); //Skew History
				viewerColumn = new GridViewerColumn(viewer, column);
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						final Map<EnumSkewScale, Integer> skewMap = ((TableColumnInfoElement)element).getSkewScale();
						// Blank when there is no skew data or no histogram. Otherwise it lists the
						// map's value for each EnumSkewScale constant in declaration order; with
						// three constants mapped to 0, 2 and 5 the text is "0, 2, 5".
						if (skewMap.isEmpty() || ((TableColumnInfoElement)element).getColumnHistogramType() == EnumHistogramType.NONE) {
							return ""; //$NON-NLS-1$
						}
						final StringBuilder sb = new StringBuilder();
						final EnumSkewScale[] skewValues = EnumSkewScale.values();
						for (int i=0; i < skewValues.length;i++) {
							if ( i < skewValues.length -1) {
								sb.append(skewMap.get(skewValues[i]) + COMMA);
							}else {
								sb.append(skewMap.get(skewValues[i]));
							}
						}							
						return sb.toString();
					}
					
					@Override
					public Color getBackground(final Object element) {
						final Map<EnumSkewScale, Integer> skewMap = ((TableColumnInfoElement)element).getSkewScale();
						// Rows with no skew data or no histogram keep the default background,
						// matching the blank text.
						if (skewMap.isEmpty() || ((TableColumnInfoElement)element).getColumnHistogramType() == EnumHistogramType.NONE) {
							return super.getBackground(element);
						}
						//if last column has value, it's a high weight factor
						if (skewMap.get(EnumSkewScale.FACT2).intValue() > 0) {
							return getCachedColor(green);
						}
						//if all columns are 0 it's a low weight factor
						boolean noSkew = true;
						// Reached only when FACT2 is zero. An all-zero map is red, and a map with
						// some non-zero value keeps the default.
						for(final Map.Entry<EnumSkewScale, Integer> entry : skewMap.entrySet()) {
							if (entry.getValue().intValue() != 0) {
								noSkew = false;
								break;
							}
						}	
						if (noSkew) {
							return getCachedColor(red);
						}
						return super.getBackground(element);
					}
				});
				
				
			}
		}
		// Collapses the OTHERS group once all its columns exist.
		for (final Map.Entry<EnumStatisticsGroup, LeftAlignedGridColumnGroup> entry : groupMap.entrySet()) {
			if (entry.getKey() == EnumStatisticsGroup.OTHERS) {
				entry.getValue().setExpanded(false);
			}
		}

	}

	/**
	 * createSQLServerViewerColumns - create the columns for the ms sql statements viewer
	 */
	protected void createSQLServerViewerColumns(final IETDatasource ds) {
		final EnumServerType serverType = ds.getServerType();
		final Map<EnumStatisticsGroup, LeftAlignedGridColumnGroup> groupMap = new HashMap<EnumStatisticsGroup, LeftAlignedGridColumnGroup>();
	
		// get groups for columns
		@SuppressWarnings("unchecked")
		final
		Iterator iterator = EnumTableColumnInfo.getColumnGroupList(serverType).iterator();
		while (iterator.hasNext()){
			final EnumStatisticsGroup group = (EnumStatisticsGroup)iterator.next();
			final int style = group ==  EnumStatisticsGroup.OBJECT?SWT.CENTER:SWT.CENTER | SWT.TOGGLE;
			final LeftAlignedGridColumnGroup columnGroup = new LeftAlignedGridColumnGroup(viewer.getGrid(), style, getBackgroundColorForRenderer());
			columnGroup.setText(StatisticColumnUtil.getColumnLabelForColumnGroup(group));
			groupMap.put(group, columnGroup);
		}

		GridColumnGroup columnGroupLast = null;
		GridColumn column = null;
		final List<EnumTableColumnInfo> columnInfoList = EnumTableColumnInfo.getTableColumnInfo(serverType, ds.getServerVersionNumber());
		final List<EnumTableColumnInfo> numericInfo = EnumTableColumnInfo.getNumericTableColumns(serverType);
		for (int i = 0; i < columnInfoList.size(); i++){
			GridColumnGroup columnGroup = groupMap.get(columnInfoList.get(i).getGroup()); 
			if (columnGroup == null) {
				columnGroup = groupMap.get(EnumStatisticsGroup.OTHERS); //set to others if the group does not match an existing one
			}
			if (columnGroupLast == null) {
				columnGroupLast= columnGroup;
			}
			
			if (i == 0) {
				column = new GridColumn(columnGroup, SWT.CHECK);
				column.setWidth(55);			
				column.setText(ETMessages.ColumnStatisticsTab_16); //Gather
				// Makes Gather the column that holds the expand toggle for rows with nested grids.
				column.setTree(true);
				column.setCellRenderer(new CustomGridCellRenderer());
				final GridViewerColumn viewerColumn = new GridViewerColumn(viewer, column);
				viewerColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public void update(final ViewerCell cell){
						    final Object element = cell.getElement();
					    	if( cell.getItem()!=null && cell.getItem() instanceof GridItem && element != null && element instanceof TableColumnInfoElement ) {
						    	final GridItem gi = (GridItem)cell.getItem();
					    		final TableColumnInfoElement te = (TableColumnInfoElement)element;
					    		gi.setChecked(0, false);
					    		gi.setChecked(1, false);
					    		switch(te.getStatisticsStatus()) {
						    		case GATHER:
						    			gi.setChecked(0, true); 
						    			break;
						    		case DROP:
						    			gi.setChecked(1, true); 
						    			break;
						    		default:
						    			break;
					    		}
					    	}
					        super.update(cell);
					}
					
					@Override
					public String getText(final Object element) {
						return ""; //$NON-NLS-1$
					}
				});
				column = new GridColumn(columnGroup, SWT.CHECK);
				column.setWidth(45);			
				column.setText(ETMessages.ColumnStatisticsTab_17); //Drop
				final GridViewerColumn viewerColumn2 = new GridViewerColumn(viewer, column);
				viewerColumn2.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(final Object element) {
						return ""; //$NON-NLS-1$
					}
				});				
			}
			
			if (numericInfo.contains(columnInfoList.get(i))) {
				column = new GridColumn(columnGroup, SWT.RIGHT | SWT.TRAIL);
				viewer.addNumericColumn (column);
			} else {
				column = new GridColumn(columnGroup, SWT.NONE);
			}
			if (columnGroup != columnGroupLast ) {
				column.setSummary (true);
				columnGroupLast = columnGroup;
			}else if (columnInfoList.get(i).getGroup() != EnumStatisticsGroup.OBJECT){
				column.setSummary (false);
			}
			column.setWidth(125);
			column.setText(StatisticColumnUtil.getColumnLabelForColumnInfo(columnInfoList.get(i)));
			final EnumTableColumnInfo columnInfo = columnInfoList.get(i);
			final GridViewerColumn viewerColumn = new GridViewerColumn(viewer, column);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					final String value = (String) ((TableColumnInfoElement)element).getInfoMap().get(columnInfo);
					if (value != null) {
						return value;
					}
					return ""; //$NON-NLS-1$
				}
				@Override
				public Color getBackground(final Object element) {
					if (columnInfo == EnumTableColumnInfo.HISTOGRAM) {
						final EnumHistogramType histogramType = ((TableColumnInfoElement)element).getColumnHistogramType();
						if (histogramType == EnumHistogramType.FREQUENCY) {
							return getCachedColor(green);
						} 
					}
					return super.getBackground(element);
				}
			});
		}
		for (final Map.Entry<EnumStatisticsGroup, LeftAlignedGridColumnGroup> entry : groupMap.entrySet()) {
			if (entry.getKey() == EnumStatisticsGroup.OTHERS) {
				entry.getValue().setExpanded(false);
			}
		}

	}
	/**
	 * Read from the tuning job manager on every call, so datasource lookups follow the manager's
	 * current datasource.
	 */
	private String getDatasourceID() {
		return analysisPage.getTuningJobManager().getDatasourceID();
	}
	
	
	/**
	 * addStatisticsGridListeners - add needed listeners
	 */
	private void addStatisticsGridListeners() {		
		// The selection listener is always added; the mouse-up listener below only when the grid
		// is live and has at least three columns.
		viewer.addExpandListener();
		viewer.addSelectionChangedListener(new ISelectionChangedListener() 
	    {
			@Override
            public void selectionChanged(final SelectionChangedEvent event) 
	    	{
				// Checks and statuses are reconciled before updateActions, so updateActions sees
				// the settled state.
				processSelectedDropGather(event);
				updateActions();
	    	}
	    });
		if (viewer.getGrid().isDisposed() || viewer.getGrid().getColumnCount() < 3) {
			return;
		}
		viewer.getGrid().addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// On mouse-up, for grid columns 0 and 4, a click inside the cell and more than 17
				// pixels right of its left edge opens the editor for that cell; clicks outside any
				// row are ignored.
				final Point point = new Point(event.x, event.y);
				final GridItem item = viewer.getGrid().getItem(point);
				if (item == null) {
					return;
				}
				for (final int editorIndex : new int[]{0,4}) {
					if (item.getBounds(editorIndex).contains(point) && 
							point.x - item.getBounds(editorIndex).x > 17) {
						viewer.editElement(item.getData(), editorIndex);
					}
				}
			}
		});		
	}
	
	public void setTableColumnInfo(final ETTuningCase tuningCase, final List<TableColumnInfoElement> columnsStats) {
		// Results for a tuning case that is no longer selected are dropped. syncExec moves the
		// update onto the UI thread and blocks the calling refresh job until it is applied; a
		// missing or disposed viewer also drops the results.
		if (analysisPage.getSelectedTuningCase() == tuningCase) {
			Display.getDefault().syncExec( new Runnable() {				
			    @Override
			    public void run() {
			    	if (viewer != null && !viewer.getGrid().isDisposed()) {
			    		viewer.setInput( columnsStats.toArray());
			    		viewer.refresh();
			    	}
				}
			});								
		}
	}
	
	/**
	 * Collects rows whose Gather box (column 0) is ticked. Returns an empty list when the viewer
	 * is missing or disposed.
	 */
	private List<TableColumnInfoElement> getGatherSelectedTables() {
		if (viewer != null && !viewer.getGrid().isDisposed()) {
			final GridItem[] children = viewer.getGrid().getItems();
			final List<TableColumnInfoElement> toGather = new ArrayList<TableColumnInfoElement>(children.length);
			for (int i = 0; i < children.length; i++) {
				final GridItem item = children[i];
				if (item.getChecked(0) && item.getData() instanceof TableColumnInfoElement) {
					toGather.add((TableColumnInfoElement)item.getData());
				}
			}
			return toGather;
		}
		return new ArrayList<TableColumnInfoElement>();
	}
	
	/**
	 * Same as the gather collector but reads the Drop box (column 1).
	 */
	private List<TableColumnInfoElement> getDropSelectedTables() {
		if (viewer != null && !viewer.getGrid().isDisposed()) {
			final GridItem[] children = viewer.getGrid().getItems();
			final List<TableColumnInfoElement> toDrop = new ArrayList<TableColumnInfoElement>(children.length);
			for (int i = 0; i < children.length; i++) {
				final GridItem item = children[i];
				if (item.getChecked(1) && item.getData() instanceof TableColumnInfoElement) {
					toDrop.add((TableColumnInfoElement)item.getData());
				}
			}
			return toDrop;
		}
		return new ArrayList<TableColumnInfoElement>();		
	}

	
	@Override
	protected String getExecutionScript() {
		final IETDatasource ds = ETConfigurationManager.getDatasourcebyID(getDatasourceID());
		if (ds == null) {
			return ""; //$NON-NLS-1$
		}
		final StringBuilder sb = new StringBuilder();
		scriptObjectCount = 0;
		final List<TableColumnInfoElement> listOfColumnsToGather = getGatherSelectedTables();
		final List<TableColumnInfoElement> listOfColumnsToDrop = getDropSelectedTables();
		if (ds.getServerType() == EnumServerType.ORACLE) { 
			final String computeStatisticsCommand = ETMessages.ColumnStatisticsTab_20;//gather statistics scripts
			final String columnPattern = ETMessages.ColumnStatisticsTab_21;
			
			// Keys are table name plus owner; rows whose keys are equal share one entry, with
			// column clauses appended in selection order and joined by COMMA. Gathering A.C1, A.C2
			// and B.C3 gives two statements and adds 2 to the count. HashMap iteration means the
			// table order in the script is not fixed.
			final Map<ETDatabaseElement, String> tableMap = new HashMap<ETDatabaseElement, String>();
			for (final TableColumnInfoElement colElem : listOfColumnsToGather) {
				final ETDatabaseElement dbElem = new ETDatabaseElement();
				dbElem.setName((String)colElem.getInfoMap().get(EnumTableColumnInfo.TABLE_NAME));
				dbElem.setSchema((String)colElem.getInfoMap().get(EnumTableColumnInfo.OWNER));
				
				String columnScript = MessageFormat.format(columnPattern, colElem.getInfoMap().get(EnumTableColumnInfo.COLUMN_NAME));
				if (tableMap.containsKey(dbElem)) {
					columnScript = tableMap.get(dbElem) + COMMA + columnScript;
				}
				tableMap.put(dbElem, columnScript);
			}
			for(final Map.Entry<ETDatabaseElement, String> entry : tableMap.entrySet()) {
				// Schema and table go in as single-quoted literals, and the third argument is the
				// joined column-clause list.
				sb.append(MessageFormat.format(computeStatisticsCommand, SINGLEQUOTE + entry.getKey().getSchema() + SINGLEQUOTE , SINGLEQUOTE + entry.getKey().getName() + SINGLEQUOTE, entry.getValue()));
				scriptObjectCount++;
			}
			
			final String dropStatPattern = ETMessages.ColumnStatisticsTab_22;
			
			for (final TableColumnInfoElement te :listOfColumnsToDrop) {
				// A drop row with an empty or missing NUM_DISTINCT produces no statement and is
				// not counted; otherwise NUM_DISTINCT is passed as the fourth argument.
				if (!StringUtils.isEmpty((String)te.getInfoMap().get(EnumTableColumnInfo.NUM_DISTINCT))) {
					sb.append(MessageFormat.format(dropStatPattern, SINGLEQUOTE + (String)te.getInfoMap().get(EnumTableColumnInfo.OWNER) + SINGLEQUOTE, SINGLEQUOTE + (String)te.getInfoMap().get(EnumTableColumnInfo.TABLE_NAME) + SINGLEQUOTE, SINGLEQUOTE + (String)te.getInfoMap().get(EnumTableColumnInfo.COLUMN_NAME) + SINGLEQUOTE, te.getInfoMap().get(EnumTableColumnInfo.NUM_DISTINCT)));
					scriptObjectCount++;
				}
			}
		}else if (ds.getServerType() == EnumServerType.SQLSERVER) {
			// With nothing selected, not even the catalog header is written, so execute sees an
			// empty script and schedules nothing.
			if (listOfColumnsToDrop.size() == 0 && listOfColumnsToGather.size() == 0) {
				return ""; //$NON-NLS-1$
			}
			final String catalog = ds.getCatalog();
			sb.append(MessageFormat.format(ETMessages.ColumnStatisticsTab_25, catalog));
			
			final String computeStatisticsCommand = ETMessages.ColumnStatisticsTab_23; // UPDATE STATISTICS {0}({1})
		
			for (final TableColumnInfoElement colElem : listOfColumnsToGather) {
				// SQL Server rows are read with the SCHEMA and NAME keys, whereas Oracle rows use
				// OWNER and COLUMN_NAME.
				final String schemaName = (String) colElem.getInfoMap().get(EnumTableColumnInfo.SCHEMA);
				final String tableName = (String) colElem.getInfoMap().get(EnumTableColumnInfo.TABLE_NAME);
				final String fullName = schemaName + PERIOD + tableName;
				final String columnName = (String) colElem.getInfoMap().get(EnumTableColumnInfo.NAME);
				sb.append(MessageFormat.format(computeStatisticsCommand, fullName, columnName));	
				scriptObjectCount++;
			}
	
			final String dropStatPattern = ETMessages.ColumnStatisticsTab_24;//DROP STATISTICS {0}({1})
			for (final TableColumnInfoElement colElem : listOfColumnsToDrop) {
				final String schemaName = (String) colElem.getInfoMap().get(EnumTableColumnInfo.SCHEMA);
				final String tableName = (String) colElem.getInfoMap().get(EnumTableColumnInfo.TABLE_NAME);
				final String fullName = schemaName + PERIOD + tableName;
				final String columnName = (String) colElem.getInfoMap().get(EnumTableColumnInfo.NAME);
				sb.append(MessageFormat.format(dropStatPattern, fullName, columnName));	
				scriptObjectCount++;
			}
			
		}		
		return sb.toString();
	}

	/**
	 * Holds the count from the most recent getExecutionScript call.
	 */
	public int getScriptObjectCount() {
		return scriptObjectCount;
	}
	
	@Override
	protected void setAllChecked(final boolean checked) {
		final GridItem[] children = viewer.getGrid().getItems();
		for (int i = 0; i < children.length; i++) {
			final GridItem item = children[i];
			if (item.getData() != null && item.getData() instanceof TableColumnInfoElement) {
				final TableColumnInfoElement te = (TableColumnInfoElement)item.getData();
				if (checked) {
					te.setStatisticsStatus(EnumColumnStatisticsStatus.GATHER);
				}else {
					te.setStatisticsStatus(EnumColumnStatisticsStatus.NONE);
				}
				item.setChecked(0, checked);
				item.setChecked(1, false);
			}
		}
	}

	@Override
	protected String getLabelForExecute() {
		return ETMessages.ColumnStatisticsTab_07; //Gather or drop selected statistics
	}


	@Override
	protected String getLabelForRefresh() {
		return ETMessages.ColumnStatisticsTab_08; //Update column statistics
	}

	@Override
	protected void execute() {
		// Only one execute job at a time: while the previous one is waiting, sleeping or running,
		// the call is ignored.
		if (executeJob != null && executeJob.getState() != org.eclipse.core.runtime.jobs.Job.NONE){
			return;
		}
		
		final String script = getExecutionScript(); 
		// An empty script schedules no job, leaving executeJob as it was.
		if (! StringUtils.isEmpty(script)) {
			executeJob = new OptimizationScriptExecutionJob(ETMessages.ColumnStatisticsTab_06, script, analysisPage.getTuningJobManager()) { //Executing selected statistic script(s)
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					// updateActions runs once as the script starts and again after it returns, so
					// action state is recomputed while the job is active and after it ends.
					updateActions();
					final IStatus status = super.run(monitor);
					updateActions();
					return status;
				}
			};
			
			// The job is registered with the tuning data jobs manager under ANALYSIS just before
			// it runs, and unregistered when it ends, whatever its result.
			executeJob.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void aboutToRun(final IJobChangeEvent event) {
					analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
				}

				@Override
				public void done(final IJobChangeEvent event) {
					analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
				}
			});
		    executeJob.schedule();
		}
		
	}
	

	@Override
	protected void refresh(final boolean connect, final boolean fullRefresh) {
		super.refresh(connect, fullRefresh);
		if (!isDatasourceConnected()) {
			return;
		}
		final ETTuningCase tuningCase = analysisPage.getSelectedTuningCase();
		if (tuningCase == null) {
			return;
		}
		if (refreshJob != null && refreshJob.getState() != org.eclipse.core.runtime.jobs.Job.NONE){
			return;
		}
		
		final String taskName = ETMessages.ColumnStatisticsTab_02 + tuningCase.getName();
		
		refreshJob = new Job(ETMessages.ColumnStatisticsTab_01) { //Update Column Statistics
		    @Override
			protected IStatus run(final IProgressMonitor monitor) {
		    	updateActions();		    	
		    	// The amount of work is unknown, so the progress monitor runs in indeterminate
		    	// mode.
		    	monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
		    	final ExtractColumnStatiscticsAction extractColumnStatiscticsAction = new ExtractColumnStatiscticsAction(analysisPage.getEditor(), tuningCase, monitor);
		    	extractColumnStatiscticsAction.run();
				// Runs on the job thread; setTableColumnInfo moves the viewer update to the UI
				// thread itself.
				setTableColumnInfo( tuningCase, extractColumnStatiscticsAction.getTableColumnInfoList());
		    	updateActions();
		    	monitor.done();
				// Cancellation is checked only after extraction finishes and the results have been
				// applied, so a cancelled run still updates the viewer.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
		    }
		};
		
		// Registration with the jobs manager mirrors the execute job, under the same ANALYSIS
		// type.
		refreshJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void aboutToRun(final IJobChangeEvent event) {
				analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
			}

			@Override
			public void done(final IJobChangeEvent event) {
				analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, refreshJob);
			}
		});
	    refreshJob.schedule();
	}

	@Override
	public Viewer getViewer() {
		return viewer;
	}

	
	@Override
	protected String getLabelForApplyWizard() {
		return ETMessages.ColumnStatisticsTab_0;
	}

	@Override
	protected String getLabelForApplyWizardPage() {
		return ETMessages.ColumnStatisticsTab_18; //Column Statistics
	}

	@Override
	protected String getLabelForApplyWizardPageDescription() {
		return ETMessages.ColumnStatisticsTab_19; //Select the column statistics scripts to gather or drop in the Scenario for apply
	}

	@Override
	protected String getSelectionTextContent() {
		// Delegates to the outer viewer; it assumes createContents has already created it.
		return viewer.getSelectionTextContent();
	}


}
