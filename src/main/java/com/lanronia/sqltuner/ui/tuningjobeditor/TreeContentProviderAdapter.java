package com.lanronia.sqltuner.ui.tuningjobeditor;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A tree content provider with no tree: elements have no children (nested grids show them), no parent, and no
 * elements until getElements is overridden.
 */
public class TreeContentProviderAdapter implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public void dispose() {
    }
}
