package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the summary grid: one row per statement, that is the root cases of the job manager
 * given as input, without their generated cases.
 */
public class SummaryResultsContentProvider implements ITreeContentProvider
{
    private static final Object[] NONE = new Object[0];

    @Override
    public Object[] getElements(Object inputElement)
    {
        if (inputElement instanceof ETTuningJobManager)
        {
            return ((ETTuningJobManager) inputElement).getRootCases().toArray();
        }
        return NONE;
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        return NONE;
    }

    @Override
    public Object getParent(Object element)
    {
        return null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
        return false;
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
}
