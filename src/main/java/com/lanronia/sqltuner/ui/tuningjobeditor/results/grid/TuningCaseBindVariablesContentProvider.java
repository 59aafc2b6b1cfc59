package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.sqltuner.core.model.ETTuningCase;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the bind-variables grid: the input is a tuning case, the rows are its bind variables.
 */
public class TuningCaseBindVariablesContentProvider implements IStructuredContentProvider
{
    public Object[] getElements(Object inputElement)
    {
        if (inputElement instanceof ETTuningCase)
        {
            return ((ETTuningCase) inputElement).getBindVariables().toArray();
        }
        return new Object[0];
    }

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
}
