/*
 * Wraps FiltersModel.populateFilters as a runnable with indeterminate progress. The constructor
 * sets the datasource on the model, so run can fill it straight away.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class PopulateSGAFiltersOperation implements IRunnableWithProgress {

    private FiltersModel   advancedFilters;

    public PopulateSGAFiltersOperation(IETDatasource currentDatasource,
            FiltersModel advancedFilters) {
        this.advancedFilters = advancedFilters;
        this.advancedFilters.setDatasource(currentDatasource);
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
        monitor.beginTask(ETMessages.PopulateSGAFiltersOperation_0, IProgressMonitor.UNKNOWN);

        advancedFilters.populateFilters(monitor);

        monitor.done();
    }

    public FiltersModel getAdvancedFilters() {
        return advancedFilters;
    }

    /**
     * A model set here does not get a datasource, so it needs setDatasource before run.
     */
    public void setAdvancedFilters(FiltersModel advancedFilters) {
        this.advancedFilters = advancedFilters;
    }

}
