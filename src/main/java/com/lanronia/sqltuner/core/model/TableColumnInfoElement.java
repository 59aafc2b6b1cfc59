package com.lanronia.sqltuner.core.model;

import java.util.Map;
import com.lanronia.sqltuner.core.viewstatistics.EnumColumnStatisticsStatus;
import com.lanronia.sqltuner.core.viewstatistics.EnumHistogramType;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewScale;


/** The statistics of a column used by a case. */
public interface TableColumnInfoElement extends TableColumnInfoElementBase {

    int getDaysValue();

    void setDaysValue(int value);

    boolean isIndexed();

    void setIndexed(boolean value);

    /** What the user chose to do with the column's statistics. */
    EnumColumnStatisticsStatus getStatisticsStatus();

    void setStatisticsStatus(EnumColumnStatisticsStatus value);

    EnumHistogramType getColumnHistogramType();

    void setColumnHistogramType(EnumHistogramType value);

    /** How the case's statement compares the column. */
    EnumSkewConditionType getConditionType();

    void setConditionType(EnumSkewConditionType value);

    /** The histogram's skew: empty, or a count for every scale. */
    Map<EnumSkewScale, Integer> getSkewScale();
}
