package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;
import com.lanronia.diagram.emf.TableContainer;
import com.lanronia.diagram.ui.editor.DiagramViewer;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.ISelectionListener;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.ISelector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Handles selection for the query diagram of the Analysis tab: passes on the model element selected in the diagram
 * and selects what other views select. An index arrives from the index grid as its ObjectIdentifier, and is found
 * among the diagram's own index objects.
 */
public class DiagramSelector implements ISelector {

    private final DiagramViewer viewer;
    private ISelectionChangedListener selectionListener;
    /** Set while this selector selects in the diagram, so that the selection is not passed back. */
    private boolean selecting;

    public DiagramSelector(DiagramViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void registerSelectionListener(final ISelectionListener listener) {
        if (selectionListener == null) {
            selectionListener = new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    if (!selecting) {
                        listener.elementSelected(DiagramSelector.this,
                                ((IStructuredSelection) event.getSelection()).getFirstElement());
                    }
                }
            };
            viewer.addSelectionChangedListener(selectionListener);
        }
    }

    @Override
    public void unregisterSelectionListener() {
        if (selectionListener != null) {
            viewer.removeSelectionChangedListener(selectionListener);
            selectionListener = null;
        }
    }

    @Override
    public void elementSelected(ISelector source, Object selection) {
        Object element = selection instanceof ObjectIdentifier ? findIndex((ObjectIdentifier) selection) : selection;
        selecting = true;
        try {
            viewer.setSelection(element == null || element instanceof RootQuery ? StructuredSelection.EMPTY
                    : new StructuredSelection(element));
        } finally {
            selecting = false;
        }
    }

    /** @return the diagram's index with the identifier, or null */
    private Index findIndex(ObjectIdentifier identifier) {
        Object model = viewer.getContents().getModel();
        if (model instanceof RootQuery) {
            for (ContainerNode node : ((RootQuery) model).getContainerNodes(true, true, true, false)) {
                for (Index index : ((TableContainer) node).getIndexes()) {
                    if (index.getObjectIdentifier().equals(identifier)) {
                        return index;
                    }
                }
            }
        }
        return null;
    }
}
