/*
 * Keeps the index grid of the Analysis tab in step with selections made elsewhere in the tuning
 * job editor. Clicking a row clears any shading and reports that row's index identifier to the one
 * registered listener. An incoming selection either selects a matching index row outright or
 * shades every row holding an index of a selected table or column. Shading paints all cells of a
 * row with a colour that is created with the selector and disposed together with the grid.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.diagram.emf.Column;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;
import com.lanronia.diagram.emf.Table;
import com.lanronia.sqltuner.core.utils.IndexElementComparator;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.ISelectionListener;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.ISelector;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Handles selection for the Index page of the Analysis tab. */
public class IndexAnalysisTabSelector implements ISelector {
    private GridTableViewer viewer;
    private Listener selectionListener;
    private Color background;
    public IndexAnalysisTabSelector(GridTableViewer viewer) {
        this.viewer = viewer;
        Grid grid = viewer.getGrid();
        // The colour is a native resource, so the dispose listener below frees it when the grid
        // goes away.
        this.background = new Color(viewer.getGrid().getDisplay(), 255, 255, 206);
        grid.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                background.dispose();
            }
        });
    }
    @Override
    public void registerSelectionListener(final ISelectionListener listener) {
        // Only the first listener is installed; later calls are ignored until
        // unregisterSelectionListener clears the field, so at most one SWT listener is attached at
        // a time.
        if (selectionListener == null) {
            selectionListener = new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // A user click ends any shading before the new selection is reported, and a
                    // click that hits no row only clears the shading.
                    deselectAllSecondary();
                    GridItem item = (GridItem) event.item;
                    if (item == null) return;
                    Index element = (Index) item.getData();
                    listener.elementSelected(IndexAnalysisTabSelector.this, element.getObjectIdentifier());
                }
            };
            viewer.getControl().addListener(SWT.Selection, selectionListener);
        }
    }
    @Override
    public void unregisterSelectionListener() {
        if (selectionListener != null) {
            viewer.getControl().removeListener(SWT.Selection, selectionListener);
            selectionListener = null;
        }
    }
    @Override
    public void elementSelected(ISelector source, Object selection) {
        // Root queries carry no indexes, so they leave the grid untouched.
        if (selection == null || selection instanceof RootQuery) return;
        // The primary selection and the shading are both reset first, so only the latest selection
        // shows.
        viewer.setSelection(StructuredSelection.EMPTY);
        deselectAllSecondary();
        if (selection instanceof Table) {
            List<Index> indexes = ((Table) selection).getIndexes();
            for (Index index : indexes) {
                setSecondarySelection(index);
            }
        } else if (selection instanceof Column) {
            List<Index> indexes = ((Column) selection).getIndexes();
            for (Index index : indexes) {
                setSecondarySelection(index);
            }
        } else if (selection instanceof Index) {
            // The second argument reveals the row by scrolling it into view.
            viewer.setSelection(new StructuredSelection((Index) selection), true);
        }
    }
    private void deselectAllSecondary() {
        for (GridItem item : viewer.getGrid().getItems()) {
            setRowBackground(item, null);
        }
    }
    private void setSecondarySelection(Index element) {
        for (GridItem item : viewer.getGrid().getItems()) {
            // Rows are matched by the comparator, not by identity: every row that compares equal
            // to the element is shaded, and a null element matches no row.
            if (element != null && IndexElementComparator.instance().compare(element, (Index) item.getData()) == 0) {
                setRowBackground(item, background);
            }
        }
    }
    private void setRowBackground(GridItem item, Color background) {
        // Grid backgrounds are set per cell, so each column is painted; a null colour restores the
        // default background.
        for (int i = 0; i < item.getParent().getColumnCount(); i++) {
            item.setBackground(i, background);
        }
    }
}
