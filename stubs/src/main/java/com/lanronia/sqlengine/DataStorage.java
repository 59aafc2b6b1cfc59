/*
 * Stand-in for the host platform's com.lanronia.sqlengine.DataStorage (not available): the result sets an engine
 * unit received, each with its columns and rows, held in memory.
 */
package com.lanronia.sqlengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataStorage {

    private final List<List<DataColumnDef>> columns = new ArrayList<List<DataColumnDef>>();
    private final List<List<Object[]>> rows = new ArrayList<List<Object[]>>();

    /** Adds an empty result set with these columns; {@code firstRows} may hold its first rows (or be null). */
    public synchronized int addResultSet(List<DataColumnDef> resultColumns, List<Object[]> firstRows) {
        columns.add(new ArrayList<DataColumnDef>(resultColumns));
        rows.add(Collections.synchronizedList(firstRows == null ? new ArrayList<Object[]>() : new ArrayList<Object[]>(firstRows)));
        return columns.size() - 1;
    }

    synchronized void addRow(int resultSet, Object[] row) {
        rows.get(resultSet).add(row);
    }

    public synchronized int getNumberOfColumns(int resultSet) {
        return columns.get(resultSet).size();
    }

    /** The label of the 0-based column. */
    public synchronized String getColumnLabel(int resultSet, int column) {
        return columns.get(resultSet).get(column).getLabel();
    }

    public synchronized FormatIterator getFormatIterator(int resultSet) {
        return new FormatIterator(rows.get(resultSet));
    }
}
