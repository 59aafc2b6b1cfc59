/*
 * Holds the active SQL tab's state: a filters model, a set of SGA statistics and a statistics
 * query info. The filters model and query info are created with the model and handed out by
 * reference, so callers share and change them in place.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql;

import com.lanronia.sqltuner.core.sga.StatisticsQueryInfo;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.FiltersModel;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;

import java.util.Set;

/**
 * Model class
 */
public class ActiveSQLTabModel {

	private FiltersModel filtersModel=new FiltersModel();
	/**
	 * No default is made here, unlike the other two fields, so getSgaStatistics returns null until
	 * setSgaStatistics is called.
	 */
	private Set<SGAStatistics> sgaStatistics;
	private StatisticsQueryInfo statisticsQueryInfo=new StatisticsQueryInfo();
	
	public FiltersModel getFiltersModel() {
		return filtersModel;
	}

	public void setFiltersModel(FiltersModel filtersModel) {
		this.filtersModel=filtersModel;
	}

	public Set<SGAStatistics> getSgaStatistics() {
		return sgaStatistics;
	}

	public void setSgaStatistics(Set<SGAStatistics> sgaStatistics) {
		this.sgaStatistics=sgaStatistics;
	}

	public StatisticsQueryInfo getStatisticsQueryInfo() {
		return statisticsQueryInfo;
	}

	public void setStatisticsQueryInfo(StatisticsQueryInfo statisticsQueryInfo) {
		this.statisticsQueryInfo = statisticsQueryInfo;
	}


}
