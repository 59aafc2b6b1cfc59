package com.lanronia.sqltuner.core.tuningjob.manager;

/** Told when a tuning job is moved to another datasource. */
public interface IDataSourceChangedListener {

    /** @param datasourceID the unique identifier of the new datasource */
    void dataSourceChanged(String datasourceID);
}
