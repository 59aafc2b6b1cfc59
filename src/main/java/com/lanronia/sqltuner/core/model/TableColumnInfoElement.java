package com.lanronia.sqltuner.core.model;


/** The statistics of a column used by a case. */
public interface TableColumnInfoElement extends TableColumnInfoElementBase {

    int getDaysValue();

    void setDaysValue(int value);

    boolean isIndexed();

    void setIndexed(boolean value);
}
