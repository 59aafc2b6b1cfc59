/*
 * Runs the active SQL statistics query for the datasource's server version and stores the results
 * in the tab model, one entry for each distinct SQL text.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.sga.SGAQueryGenerator;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ActiveSQLTabModel;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class PopulateSGAStatisticsOperation implements IRunnableWithProgress {

    private IETDatasource currentDatasource;
    private ActiveSQLTabModel activeSQLTabModel;

    public PopulateSGAStatisticsOperation(IETDatasource currentDatasource,
            ActiveSQLTabModel activeSQLTabModel) {
        this.currentDatasource = currentDatasource;
        this.activeSQLTabModel = activeSQLTabModel;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InterruptedException {
        monitor.beginTask(ETMessages.PopulateSGAStatisticsOperation_0,
                IProgressMonitor.UNKNOWN);

        retrieveSGAStatistics(monitor);

        monitor.done();
    }

    private void retrieveSGAStatistics(IProgressMonitor monitor)
            throws InterruptedException {
        RetrieveSGAData sgaData = new RetrieveSGAData(currentDatasource);

        // The comparator treats statistics with the same SQL text as equal, and a TreeSet keeps
        // the first one added. For example, two rows whose SQL is "SELECT 1" reduce to one entry.
        // The set is also ordered by SQL text.
        Set<SGAStatistics> uniqueSqlSGAs = new TreeSet<SGAStatistics>(
                new Comparator<SGAStatistics>() {
                    @Override
                    public int compare(SGAStatistics o1, SGAStatistics o2) {
                        return o1
                                .getSql()
                                .getStatement()
                                .getSQL()
                                .compareTo(
                                        o2.getSql().getStatement().getSQL());
                    }
                });

        // The query is built from the server version and the tab's query settings; the version is
        // passed again so the rows can be read.
        Set<SGAStatistics> allSGAs =
                sgaData.getSgaStataments(
                        SGAQueryGenerator.getStatisticsQuery(
                                currentDatasource.getServerVersionNumber(),
                                activeSQLTabModel.getStatisticsQueryInfo()),
                        currentDatasource.getServerVersionNumber(), monitor);

        for (SGAStatistics sga : allSGAs) {
            uniqueSqlSGAs.add(sga);

        }

        // Replaces the tab's statistics with the deduplicated set.
        activeSQLTabModel.setSgaStatistics(uniqueSqlSGAs);
    }

}
