package com.lanronia.sqltuner.core.model;

import com.idera.sql.model.ifaces.IStatementContainer;

/** A source taken from Oracle's shared pool. */
public interface ETOracleSGASourceType extends ETTuningSourceType {

    /** The statement as parsed from the shared pool; transient (the source keeps its text, not this). */
    IStatementContainer getStatement();

    void setStatement(IStatementContainer value);
}
