/* Stand-in for the host platform's query-diagram viewer, returned by
 * com.lanronia.diagram.ui.editor.GraphicalViewerCreator.getGraphicalViewer() (not available): an empty canvas that
 * draws nothing. It keeps the diagram's model (a RootQuery) and a selection so that the analysis page and the
 * report run. */
package com.lanronia.diagram.ui.editor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.lanronia.diagram.part.CustomScalableFreeformRootEditPart;

public class DiagramViewer implements ISelectionProvider
{
    /** The diagram's contents: holds the model shown. */
    public static class Contents
    {
        private final Object model;

        Contents(Object model)
        {
            this.model = model;
        }

        public Object getModel()
        {
            return model;
        }
    }

    private final Canvas canvas;

    private final CustomScalableFreeformRootEditPart rootEditPart = new CustomScalableFreeformRootEditPart();

    private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

    private Contents contents = new Contents(null);

    private ISelection selection = StructuredSelection.EMPTY;

    DiagramViewer(Composite parent)
    {
        canvas = new Canvas(parent, SWT.NONE);
    }

    public Control getControl()
    {
        return canvas;
    }

    public CustomScalableFreeformRootEditPart getRootEditPart()
    {
        return rootEditPart;
    }

    public Contents getContents()
    {
        return contents;
    }

    void setContents(Object model)
    {
        contents = new Contents(model);
        setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public ISelection getSelection()
    {
        return selection;
    }

    @Override
    public void setSelection(ISelection selection)
    {
        this.selection = selection;
        SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        for (ISelectionChangedListener listener : listeners)
        {
            listener.selectionChanged(event);
        }
    }
}
