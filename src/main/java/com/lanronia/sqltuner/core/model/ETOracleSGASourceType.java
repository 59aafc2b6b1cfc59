package com.lanronia.sqltuner.core.model;


/** A source taken from Oracle's shared pool. */
public interface ETOracleSGASourceType extends ETTuningSourceType {
}
