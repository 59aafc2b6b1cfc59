package com.lanronia.sqltuner.core.model;


/** A source read from a database object. */
public interface ETDBObjectSourceType extends ETTuningSourceType {
}
