/*
 * Shows active SQL statistics in a Nebula grid: a checkable SQL text column followed by one
 * right-aligned column for each metric in the list passed in. The constructor first builds the
 * columns, then sets the label provider, content provider and sorter, and then adds listeners.
 * That order matters because sort listeners are attached only to columns that exist at that
 * moment. Each row's check state is kept in step with its SGAStatistics in both directions: a
 * click on the checkbox writes the selected flag, and doUpdateItem copies it back on refresh.
 * Header clicks and setSortColumn share sortColumn, the one column that carries a sort indicator.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class ETTuningActiveSQLGridViewer extends GridTableViewer {

    public static final int EXPANDABLE_ITEM_HEIGHT = 150;

    public static final String COLUMN_INDEX_PROPERTY = "columnIndex";

    private GridColumn sortColumn;
    private List<EnumMetrics> availableMetrics;

    /**
     * The metric list is stored before initializeGridControl reads it, so it must not be null.
     */
    public ETTuningActiveSQLGridViewer(Composite parent,
            List<EnumMetrics> availableMetrics) {
        super(parent);
        this.availableMetrics = availableMetrics;

        // Columns have to exist before addListeners runs, because the sort listeners are attached
        // only to columns present at that time.
        initializeGridControl();
        getGrid().setSelectionEnabled(true);

        setLabelProvider(new ETTuningActiveSQLLabelProvider());
        setContentProvider(new ETTuningActiveSQLContentProvider());
        setSorter(new ActiveSQLGridViewerSorter());

        addListeners();
    }

    private void initializeGridControl() {
        ColumnViewerToolTipSupport.enableFor(this, ToolTip.NO_RECREATE);

        Grid grid = getGrid();
        grid.setHeaderVisible(true);

        // This column is always present and always at index 0, with SWT.CHECK giving each row a
        // checkbox; the selection listener and doUpdateItem both depend on that index.
        GridViewerColumn sqlStatementTextColumn = new GridViewerColumn(this, SWT.CHECK);
        sqlStatementTextColumn.getColumn().setText(ETMessages.ETTuningActiveSQLGridViewer_1);
        sqlStatementTextColumn.getColumn().setWidth(200);

        // Metric columns are added only for available metrics, so their indexes shift: without
        // SQL_ID, for example, the CPU time column is at index 1 instead of 2. Columns are
        // therefore identified by header text, not by position.
        if (availableMetrics.contains(EnumMetrics.SQL_ID)) {
            GridViewerColumn sqlidColumn = new GridViewerColumn(this, SWT.RIGHT);
            sqlidColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage2_3);
            sqlidColumn.getColumn().setWidth(50);
        }

        if (availableMetrics.contains(EnumMetrics.CPU_TIME)) {
            GridViewerColumn cpuColumn = new GridViewerColumn(this, SWT.RIGHT);
            cpuColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_7);
            cpuColumn.getColumn().setWidth(75);
        }

        if (availableMetrics.contains(EnumMetrics.ELAPSED_TIME)) {
            GridViewerColumn elapsedMinColumn = new GridViewerColumn(this, SWT.RIGHT);
            elapsedMinColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_4);
            elapsedMinColumn.getColumn().setWidth(125);
        }

        if (availableMetrics.contains(EnumMetrics.EXECUTIONS)) {
            GridViewerColumn executionsColumn = new GridViewerColumn(this, SWT.RIGHT);
            executionsColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_3);
            executionsColumn.getColumn().setWidth(105);
        }

        // The derived average column needs both elapsed time and executions, so it appears only
        // when both metrics are available.
        if (availableMetrics.contains(EnumMetrics.ELAPSED_TIME) && availableMetrics.contains(EnumMetrics.EXECUTIONS)) {
            GridViewerColumn elapsedMinColumn = new GridViewerColumn(this, SWT.RIGHT);
            elapsedMinColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_16);
            elapsedMinColumn.getColumn().setWidth(135);
        }

        if (availableMetrics.contains(EnumMetrics.LOGICAL_IO)) {
            GridViewerColumn logicalIOColumn = new GridViewerColumn(this, SWT.RIGHT);
            logicalIOColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_5);
            logicalIOColumn.getColumn().setWidth(105);
        }

        if (availableMetrics.contains(EnumMetrics.PHYSICAL_READS)) {
            GridViewerColumn physicalReadsColumn = new GridViewerColumn(this, SWT.RIGHT);
            physicalReadsColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_6);
            physicalReadsColumn.getColumn().setWidth(115);
        }

        if (availableMetrics.contains(EnumMetrics.USER_IO_WAIT_TIME)) {
            GridViewerColumn enqueueWaitsColumn = new GridViewerColumn(this, SWT.RIGHT);
            enqueueWaitsColumn.getColumn().setText(ETMessages.ActiveSQLFilterPage1_8);
            enqueueWaitsColumn.getColumn().setWidth(130);
        }
    }

    private void addListeners() {
        final Grid grid = getGrid();

        grid.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if (!(event.item instanceof GridItem)) {
                    return;
                }

                GridItem item = (GridItem) event.item;

                // Index 0 means the check column was clicked, and only then does the row's
                // selected flag change; clicks in other cells leave it alone.
                if (event.index == 0) {
                    boolean checked = item.getChecked(0);
                    // Item data is cast to SGAStatistics, so every row element must be of that
                    // type.
                    SGAStatistics sgaStat = (SGAStatistics) item.getData();
                    sgaStat.setSelected(checked);
                }
            }
        });

        final GridTableViewer viewer = this;
        GridColumn[] columns = getGrid().getColumns();
        for (GridColumn column : columns) {
            column.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    GridColumn column = (GridColumn) e.item;

                    // When a different column is clicked, the previous column's indicator is
                    // cleared so that only one column shows a sort direction.
                    if (sortColumn == null || !sortColumn.equals(column)) {
                        if (sortColumn != null) {
                            sortColumn.setSort(SWT.NONE);
                        }
                        sortColumn = column;
                    }

                    // Sort direction cycles NONE→UP, UP→DOWN, DOWN→UP, so the first click on a
                    // column always sorts ascending.
                    switch (column.getSort()) {
                    case SWT.NONE:
                    case SWT.DOWN:
                        column.setSort(SWT.UP);
                        break;
                    case SWT.UP:
                        column.setSort(SWT.DOWN);
                        break;
                    }
                    // The refresh lets the sorter reorder the rows by the new column and
                    // direction.
                    viewer.refresh();
                }
            });
        }

        grid.addListener(SWT.MouseHover, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Grid grid = (Grid) event.widget;
                if (grid != null) {
                    // Clears the grid-level tooltip text on every hover.
                    grid.setToolTipText(""); //$NON-NLS-1$
                }
            }
        });

    }

    public GridColumn getSortColumn() {
        return sortColumn;
    }

    /**
     * Matches a column by header text, ignoring case, and sorts it ascending. If no header
     * matches, sortColumn and all indicators stay as they were, but the viewer still refreshes.
     */
    public void setSortColumn(String orderingMetric) {
        GridTableViewer viewer = this;
        GridColumn[] columns = getGrid().getColumns();
        for (GridColumn currentItem : columns) {
            if (currentItem.getText().equalsIgnoreCase(orderingMetric)) {
                if (sortColumn != null && !sortColumn.equals(currentItem)) {
                    sortColumn.setSort(SWT.NONE);
                }

                sortColumn = currentItem;
                sortColumn.setSort(SWT.UP);
                break;
            }
        }
        viewer.refresh();
    }

    @Override
    protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
        // The superclass updates labels first; the checkbox is then set from the model so a
        // refresh shows the stored selection.
        super.doUpdateItem(widget, element, fullMap);

        if (!(widget instanceof GridItem)) {
            return;
        }

        GridItem gridItem = (GridItem) widget;
        SGAStatistics sgaStat = (SGAStatistics) element;

        gridItem.setChecked(0, sgaStat.isSelected());
    }

}
