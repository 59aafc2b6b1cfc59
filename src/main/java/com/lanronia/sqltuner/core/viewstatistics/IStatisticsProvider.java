package com.lanronia.sqltuner.core.viewstatistics;

import java.util.List;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;

/**
 * Reads the optimizer statistics of tables and columns from the dictionary of one server type.
 */
public interface IStatisticsProvider {

    /** The statistics rows of the table; empty when the table has none or cannot be seen. */
    List<TableStatisticsElement> getTableStatistics(ObjectIdentifier table);

    /**
     * The statistics rows of the column (Oracle: one; SQL Server: one per statistics object that
     * leads with it).
     *
     * @param withHistogram also read the histogram: the skew of an Oracle column, the steps of a
     *            SQL Server statistics object
     */
    List<TableColumnInfoElement> getColumnInfo(ETDatabaseColumnElement column, boolean withHistogram);
}
