/*
 * Collects per-column statistics for the columns a tuning case's statement uses and stores them on
 * that case. runWithConnection uses the inherited poolProvider. It asks TuningCaseAnalyzer for
 * each column mapped to its skew condition type. It then fetches rows for each column from the
 * statistics provider chosen for poolProvider, tags every row with that condition type, and
 * gathers them into tableColumnInfoList. The progress monitor is checked before and after each
 * provider call. On cancellation the loop stops, the case's stored column statistics are left
 * unchanged, and the getter returns the partial list.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningCaseAnalyzer;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.sqltuner.core.viewstatistics.IStatisticsProvider;
import com.lanronia.sqltuner.core.viewstatistics.StatisticsProviderFactory;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExtractColumnStatiscticsAction extends TuningJobDBAction {
	
	private IProgressMonitor monitor;
	private ETTuningCase tuningCase;
	private ETTuningJobManager tuningManager;
	private List<TableColumnInfoElement> tableColumnInfoList;

	public ExtractColumnStatiscticsAction(ETTuningJobEditor tuningJobEditor, ETTuningCase tuningCase, 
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
		// The list is rebuilt on each run, so getTableColumnInfoList returns null only before the
		// first run and afterwards reflects just the latest run.
		tableColumnInfoList = new ArrayList<TableColumnInfoElement>();
		Map<ETDatabaseColumnElement, EnumSkewConditionType> columns = tuningCaseAnalyzer.getColumnsFromTuningCase(true);
		
        for (Map.Entry<ETDatabaseColumnElement, EnumSkewConditionType> entry : columns.entrySet()) {
            if (monitor.isCanceled()) {
                break;
            }
            List<TableColumnInfoElement> tableInfoList = statProv.getColumnInfo(entry.getKey(), true);
            if (monitor.isCanceled()) {
                break;
            }
			// Every row for the current column gets that column's condition type. If the provider
			// returns three rows for a column mapped to one skew type, all three carry that type.
			for (TableColumnInfoElement tcie : tableInfoList) {
				tcie.setConditionType(entry.getValue());
			}
			tableColumnInfoList.addAll(tableInfoList);
        }
		if (!monitor.isCanceled()) {
			// Clearing before adding replaces the earlier statistics instead of appending
			// duplicates of rows from a previous run.
			tuningCase.getColumnStats().clear();
			tuningCase.getColumnStats().addAll(tableColumnInfoList);
		}
	}
	
	public List<TableColumnInfoElement> getTableColumnInfoList(){
		return tableColumnInfoList;
	}
}
