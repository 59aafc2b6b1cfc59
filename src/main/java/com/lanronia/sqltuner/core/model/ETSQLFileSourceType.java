package com.lanronia.sqltuner.core.model;

import org.eclipse.core.runtime.IPath;

/** A source read from a SQL file. */
public interface ETSQLFileSourceType extends ETTuningSourceType {

    IPath getPath();

    void setPath(IPath value);

    long getLastModified();

    void setLastModified(long value);
}
