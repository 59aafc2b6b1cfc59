/*
 * Stand-in for the host platform's com.lanronia.sqlengine.FormatIterator (not available): walks the rows of one
 * result set and gives each value as text.
 */
package com.lanronia.sqlengine;

import java.util.List;

public class FormatIterator {

    private final List<Object[]> rows;
    private int index = -1;

    FormatIterator(List<Object[]> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return index + 1 < rows.size();
    }

    public void next() {
        index++;
    }

    /** The value of the 0-based column of the current row as text; SQL NULL gives one space. */
    public String asString(int column) {
        Object value = rows.get(index)[column];
        return value == null ? " " : value.toString();
    }
}
