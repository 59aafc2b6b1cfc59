/*
 * Gathers table-level statistics for every table a tuning case references and stores them on the
 * case. runWithConnection gets the tables from TuningCaseAnalyzer and asks the statistics provider
 * chosen for poolProvider for rows per table. A table for which the provider returns nothing still
 * gets one placeholder row so it stays visible. That row carries the datasource ID, the schema as
 * owner, the table name and a status message. The monitor is checked around each provider call. If
 * the run is cancelled, the collected rows are kept in tableStatisticsList, but the case's stored
 * statistics are not replaced.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningCaseAnalyzer;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.viewstatistics.EnumStatistics;
import com.lanronia.sqltuner.core.viewstatistics.IStatisticsProvider;
import com.lanronia.sqltuner.core.viewstatistics.StatisticsProviderFactory;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExtractTableStatiscticsAction extends TuningJobDBAction {

	private IProgressMonitor monitor;
	private ETTuningCase tuningCase;
	private ETTuningJobManager tuningManager;
	private List<TableStatisticsElement> tableStatisticsList;

	public ExtractTableStatiscticsAction(ETTuningJobEditor tuningJobEditor, ETTuningCase tuningCase,
			IProgressMonitor monitor) {
		super(tuningJobEditor, tuningJobEditor.getTuningJobManager());
		this.tuningManager = tuningJobEditor.getTuningJobManager();
		this.tuningCase = tuningCase;
		this.monitor = monitor;
	}

	@Override
	protected void runWithConnection() {
		IStatisticsProvider statProv = StatisticsProviderFactory.getStatisticProvider(poolProvider);
		TuningCaseAnalyzer tuningCaseAnalyzer = new TuningCaseAnalyzer(tuningManager, tuningCase);
		Set<ObjectIdentifier> tables = tuningCaseAnalyzer.getTablesFromTuningcase();
		tableStatisticsList = new ArrayList<TableStatisticsElement>();
		// Placeholder rows are held apart so they end up after the rows of every table that had
		// statistics, whatever order the tables are visited in.
		List<TableStatisticsElement> tablesWithNoStatistics = new ArrayList<TableStatisticsElement>();
		for (ObjectIdentifier tableObject : tables) {
			if (monitor.isCanceled()) {
				break;
			}
			List<TableStatisticsElement> statisticList = statProv.getTableStatistics(tableObject);
			if (monitor.isCanceled()) {
				break;
			}

			if (statisticList.size() > 0) {
				tableStatisticsList.addAll(statisticList);
			} else {
				// Add a stats row for a table that has no statistics
				TableStatisticsElement tableStatistic = ETTuningFactory.eINSTANCE.createTableStatisticsElement();

				tableStatistic.setDatasourceID(poolProvider.getDatasource().getUniqueIdentifier());
				tableStatistic.getStatisticMap().put(EnumStatistics.OWNER, tableObject.getSchema());
				tableStatistic.getStatisticMap().put(EnumStatistics.TABLE_NAME, tableObject.getName());
                // The catalog is recorded as the table qualifier only for SQL Server; for other
                // server types that key is left out of the map.
                if (tuningManager.getDatasource().getServerType() == EnumServerType.SQLSERVER) {
                    tableStatistic.getStatisticMap().put(EnumStatistics.TABLE_QUALIFIER, tableObject.getCatalog());
                }
				tableStatistic.setStatus(ETMessages.ViewStatisticsAction_1);
				tablesWithNoStatistics.add(tableStatistic);
			}
		}
		tableStatisticsList.addAll(tablesWithNoStatistics);
		if (!monitor.isCanceled()) {
			// Clear then add, so a rerun replaces the stored rows instead of extending them.
			tuningCase.getTableStats().clear();
			tuningCase.getTableStats().addAll(tableStatisticsList);
		}
	}
	
	public List<TableStatisticsElement> getTableStatisticsList(){
		return tableStatisticsList;
	}

}
